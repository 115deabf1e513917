/*
 * An option-select view that labels each option with its score and tracks the chosen options,
 * reporting every change to a listener. onOptionSelected first lets the parent class handle the
 * tap, then updates selectedOptions. For some question types the tap replaces the selection; for
 * the others it toggles the option in or out. The listener gets onSingleOptionSelected when the
 * list ends up empty, otherwise onMultiOptionsSelected with the list.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class QuestionSingleSelectScoreView extends QuestionnaireOptionSelectView {
    OptionSelectListener optionSelectListener;
    /**
     * The same list instance is passed to the listener, so later taps change what the listener
     * holds.
     */
    ArrayList<QuestionInfo.Option> selectedOptions = new ArrayList<>();


    public QuestionSingleSelectScoreView(Context context) {
        super(context);
    }

    @Override
    protected void onOptionSelected(QuestionInfo.Option option) {
        super.onOptionSelected(option);
        // Types "1" and "4" allow only one selected option; others toggle
        if("1".equals(questionType) || "4".equals(questionType)){
            selectedOptions.clear();
            selectedOptions.add(option);
        }else{
            // Uses Option's equals, so tapping a selected option again removes it.
            if(selectedOptions.contains(option)){
                selectedOptions.remove(option);
            }else{
                selectedOptions.add(option);
            }
        }
        if(optionSelectListener != null){
            // The list is empty only after toggling off the last option; then only the question is
            // reported.
            if(selectedOptions.size()==0){
                optionSelectListener.onSingleOptionSelected(question);
            }else{
                optionSelectListener.onMultiOptionsSelected(question,selectedOptions);
            }

        }
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.optionSelectListener = listener;
    }

    public QuestionSingleSelectScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionSingleSelectScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindOptionText(TextView textView, QuestionInfo.Option option) {
        // Shows the option content (empty if null) followed by its score in parentheses with a
        // fixed suffix.
        textView.setText(StringUtils.emptyIfNull(option.getContent()) + "(" + option.getScore() + "分)");
    }

    public interface OptionSelectListener{
        void onSingleOptionSelected(QuestionInfo.Question question);
        void onMultiOptionsSelected(QuestionInfo.Question question,ArrayList<QuestionInfo.Option> options);
    }
}
