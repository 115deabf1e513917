/*
 * Builds one radio button per option of a question and reports a tap to the listener as a question
 * id and option id pair. The id kept in selectOptionId, set by the caller before binding, decides
 * which button starts checked, and a tap updates it for the next bind.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.List;

/**
 * The options of a sample question, one to choose. Choosing tells the question listener the
 * question and the option. A scored question shows its options without taking a choice.
 */
public class ExampleView extends RadioGroup {

    private QuestionListener questionListener;
    /**
     * -1 means no option is chosen; a tap on an option without an id resets it to -1.
     */
    private long selectOptionId = -1;

    public ExampleView(Context context) {
        this(context, null);
    }

    public ExampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setQuestionListener(QuestionListener listener) {
        this.questionListener = listener;
    }

    public void setSelectOptionId(long optionId) {
        this.selectOptionId = optionId;
    }

    public void bindQuestion(Context context, final QuestionInfo.Question question, boolean scored) {
        // Rebinding clears the previous question's buttons, so one view can be reused for another
        // question.
        removeAllViews();
        List<QuestionInfo.Option> options = question.getOptions();
        // With no option list the group stays empty.
        if (options == null) {
            return;
        }
        for (final QuestionInfo.Option option : options) {
            RadioButton button = new RadioButton(getContext());
            button.setText(option.getContent());
            button.setEnabled(!scored);
            Long id = option.getId();
            // The null check comes first because comparing a Long with a long unboxes it, which
            // throws on null. E.g. a selectOptionId of 7 checks only the option with id 7.
            button.setChecked(id != null && id == selectOptionId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long optionId = option.getId();
                    Long questionId = question.getId();
                    // Set before the listener check, so the choice survives a rebind even when
                    // nobody listens.
                    selectOptionId = optionId == null ? -1 : optionId;
                    // The listener takes primitive ids, so a tap is reported only when both ids
                    // are present.
                    if (questionListener != null && optionId != null && questionId != null) {
                        questionListener.onAnswerSelected(questionId, optionId);
                    }
                }
            });
            addView(button);
        }
    }

    public interface QuestionListener {
        void onAnswerSelected(long questionId, long answerId);
    }
}
