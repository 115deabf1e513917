/*
 * Displays a questionnaire question's static result as a key and value pair of text views found
 * after inflation. bindResult hides the whole view when the question, its option list or its first
 * option is missing. In score mode it shows the remark in secondary colour with side margins and
 * hides the value, or hides everything when there is no remark. Otherwise it shows the first
 * option's answer as the key and its unit as the value. onFinishInflate must run before
 * bindResult.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 问卷的静态结果显示布局
 */
public class QuestionnaireStaticResultView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public QuestionnaireStaticResultView(Context context) {
        super(context);
    }

    public QuestionnaireStaticResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireStaticResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionnaireStaticResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyView = (TextView) findViewById(R.id.key);
        valueView = (TextView) findViewById(R.id.value);
    }

    /**
     * The same null checks as the score view decide when the layout is hidden; only the first
     * option's data is used.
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

        QuestionInfo.Option option = options.get(0);
        if (option == null) {
            setVisibility(GONE);
            return;
        }

        Resources resources = getResources();
        // Score mode changes the key's colour and margins, while the other branch restores only
        // the colour and the value's visibility, so the margins set here stay on later binds.
        if (isScore) {
            if (StringUtils.isEmpty(question.remark)) {
                setVisibility(GONE);
            } else {
                keyView.setText(question.remark);
                keyView.setTextColor(resources.getColor(R.color.second_text_color));
                valueView.setVisibility(GONE);
                // Setting left and right margins to one dimension assumes keyView is a direct
                // child of this LinearLayout.
                LayoutParams layoutParams = (LayoutParams) keyView.getLayoutParams();
                layoutParams.leftMargin = layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.title_bar_btn_padding_touch);
                keyView.setLayoutParams(layoutParams);
            }
        } else {
            // nullToEmpty stops a null answer or unit from reaching setText; an empty answer gives
            // an empty key.
            keyView.setText(StringUtils.nullToEmpty(option.getAnswerContent()));
            valueView.setVisibility(VISIBLE);
            keyView.setTextColor(resources.getColor(R.color.pref_item_key_normal));
            valueView.setText(StringUtils.nullToEmpty(option.getUnit()));
        }
    }
}
