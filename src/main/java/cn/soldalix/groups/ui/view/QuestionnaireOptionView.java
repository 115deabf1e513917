/*
 * Lists a question's options as read-only lines, one TextView each, lettered in order: the first
 * is "A. ", the second "B. ", and so on. Each call to setOptionInfos replaces the lines shown
 * before.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.List;

/**
 * The options of a questionnaire question, one line each: "A. text".
 */
public class QuestionnaireOptionView extends LinearLayout {

    public QuestionnaireOptionView(Context context) {
        this(context, null);
    }

    public QuestionnaireOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOptionInfos(List<QuestionInfo.Option> options) {
        removeAllViews();
        if (options == null) {
            return;
        }
        for (int i = 0; i < options.size(); i++) {
            TextView tv = new TextView(getContext());
            String content = options.get(i).getContent();
            // The letter wraps every 26 options, so index 26 gives 'A' again. Null content shows
            // as the letter alone, e.g. "C. ".
            tv.setText((char) ('A' + i % 26) + ". " + (content == null ? "" : content));
            addView(tv);
        }
    }
}
