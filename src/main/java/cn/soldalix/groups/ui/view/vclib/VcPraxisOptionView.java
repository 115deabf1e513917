package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionOption;

/**
 * One option of an in-class question: its text, marked when chosen. A tap tells the option
 * listener; once the question is answered and answers may be shown, the option no longer
 * takes taps.
 */
public class VcPraxisOptionView extends TextView implements View.OnClickListener {

    private QuestionOption option;
    private OptionClickListener optionClickListener;
    private boolean showAnswer;

    public VcPraxisOptionView(Context context) {
        this(context, null);
    }

    public VcPraxisOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setResultShowAnswerEnable(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    public void setOptionClickListener(OptionClickListener listener) {
        this.optionClickListener = listener;
    }

    public void bind(QuestionOption option, Object answered, String status) {
        this.option = option;
        setText(option.getContent());
        setSelected(option.isSelected());
        boolean isAnswered = answered != null && !"0".equals(String.valueOf(answered))
                && !"false".equals(String.valueOf(answered));
        setEnabled(!(isAnswered && showAnswer));
    }

    @Override
    public void onClick(View v) {
        if (optionClickListener != null && option != null && isEnabled()) {
            optionClickListener.onOptionClick(option);
        }
    }

    public interface OptionClickListener {
        void onOptionClick(QuestionOption option);
    }
}
