/*
 * Shows the result of a map question in one of two modes, chosen by setIsStatisticsState. setData
 * reads the mode, so the mode has to be set before setData. In statistics mode the text is the
 * answer count in link colour; otherwise it is the chosen place, parsed from the first option.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

/**
 * The result of a map question. In the statistics state it shows how many answered, as a link to
 * their places; otherwise the place the user chose: title and address on two lines.
 */
public class QuestionnaireMapResultView extends TextView {
    private boolean statisticsState;

    public QuestionnaireMapResultView(Context context) {
        super(context);
    }

    public QuestionnaireMapResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsStatisticsState(boolean statisticsState) {
        this.statisticsState = statisticsState;
    }

    public void setData(QuestionInfo.Question question) {
        // A null join count is shown as 0; the method returns early, so the place is not read in
        // this mode.
        if (statisticsState) {
            Integer count = question.getJoinCount();
            setText(getContext().getString(R.string.questionnaire_map_result_count, count == null ? 0 : count));
            setTextColor(getResources().getColor(R.color.link_text));
            return;
        }
        String text = getContext().getString(R.string.questionnaire_map_result_none);
        List<QuestionInfo.Option> options = question.getOptions();
        // The first option's content holds the place as JSON for MapInfo.fromJson; with no options
        // or empty content the "none" text stays. A null title or address becomes empty, so only
        // an address gives a blank first line.
        if (Utility.isNotEmpty((Collection) options) && StringUtils.isNotEmpty(options.get(0).getContent())) {
            QuestionInfo.MapInfo mapInfo = QuestionInfo.MapInfo.fromJson(options.get(0).getContent());
            text = StringUtils.emptyIfNull(mapInfo.title) + "\n" + StringUtils.emptyIfNull(mapInfo.address);
        }
        setText(text);
        // Both branches set the colour, so switching modes between calls always changes the colour
        // too.
        setTextColor(getResources().getColor(R.color.first_text_color));
    }
}
