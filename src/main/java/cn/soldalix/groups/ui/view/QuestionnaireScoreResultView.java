/*
 * Displays a questionnaire question's scoring result through two children found after inflation: a
 * key text view and a QuestionScoreGridView. bindResult hides the whole view when the question,
 * its option list or its first option is missing. Otherwise score mode shows only the question's
 * remark, and any other mode shows only the grid, fed with the first option's answer parsed as an
 * integer. onFinishInflate must run before bindResult, because the child references are set there.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 问卷的计分结果显示布局
 */
public class QuestionnaireScoreResultView extends LinearLayout {

    private TextView keyView;
    private QuestionScoreGridView gridView;

    public QuestionnaireScoreResultView(Context context) {
        super(context);
    }

    public QuestionnaireScoreResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireScoreResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireScoreResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold children with the ids key and grid; a missing or differently typed
        // child makes these lookups fail.
        keyView = (TextView) findViewById(R.id.key);
        keyView.setTextColor(getResources().getColor(R.color.second_text_color));
        // The cast to LinearLayout.LayoutParams holds only while keyView sits directly inside this
        // LinearLayout; both side margins get the same dimension.
        LayoutParams layoutParams = (LayoutParams) keyView.getLayoutParams();
        layoutParams.leftMargin = layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_btn_padding_touch);
        keyView.setLayoutParams(layoutParams);
        gridView = (QuestionScoreGridView) findViewById(R.id.grid);
    }

    /**
     * The method only ever sets the whole view to GONE, never back to VISIBLE, so the visibility
     * on a successful bind is whatever the view had before.
     */
    public void bindResult(QuestionInfo.Question question, boolean isScore) {
        if (question == null) {
            setVisibility(GONE);
            return;
        }

        List<QuestionInfo.Option> options = question.getOptions();
        if (options == null || options.isEmpty()) {
            setVisibility(GONE);
            return;
        }

        // Only the first option is read; any later options are ignored in both modes.
        QuestionInfo.Option option = options.get(0);
        if (option == null) {
            setVisibility(GONE);
            return;
        }
        // The two modes keep exactly one child visible, or none in score mode when the remark is
        // empty.
        if (isScore) {
            gridView.setVisibility(GONE);
            if (StringUtils.isEmpty(question.remark)) {
                keyView.setVisibility(GONE);
            } else {
                keyView.setVisibility(VISIBLE);
                keyView.setText(question.remark);
            }
        } else {
            keyView.setVisibility(GONE);
            gridView.setVisibility(VISIBLE);
            gridView.setScoreQuestion(question, NumberParser.parseInteger(option.getAnswerContent()));
        }
    }
}
