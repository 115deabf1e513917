package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The options of a questionnaire question to choose from. A single-choice question (type "1")
 * keeps one choice, others any number. The choices are kept in the cache by question id, so a
 * recycled row shows them again, and the listener hears each change.
 */
public class QuestionnaireOptionSelectView extends LinearLayout {

    private HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData;
    private OptionSelectListener listener;
    protected QuestionInfo.Question question;
    /** The type of the shown question ("1" single choice). */
    protected String questionType;

    public QuestionnaireOptionSelectView(Context context) {
        this(context, null);
    }

    public QuestionnaireOptionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public QuestionnaireOptionSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData) {
        this.cacheData = cacheData;
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public void setQuestionInfo(QuestionInfo.Question question) {
        this.question = question;
        this.questionType = question.getType();
        removeAllViews();
        List<QuestionInfo.Option> options = question.getOptions();
        if (options == null) {
            return;
        }
        ArrayList<QuestionInfo.Option> chosen = chosen();
        for (final QuestionInfo.Option option : options) {
            final CheckBox box = new CheckBox(getContext());
            bindOptionText(box, option);
            box.setChecked(indexOf(chosen, option) >= 0);
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionSelected(option);
                    choose(option, box.isChecked());
                }
            });
            addView(box);
        }
    }

    /** The label of an option; a subclass may add to it (e.g. the option's score). */
    protected void bindOptionText(TextView textView, QuestionInfo.Option option) {
        textView.setText(option.getContent());
    }

    /** Told of each tapped option, before the choice is stored. */
    protected void onOptionSelected(QuestionInfo.Option option) {
    }

    private ArrayList<QuestionInfo.Option> chosen() {
        if (cacheData == null) {
            cacheData = new HashMap<>();
        }
        ArrayList<QuestionInfo.Option> list = cacheData.get(question.getId());
        return list != null ? list : new ArrayList<QuestionInfo.Option>();
    }

    /** Where the option stands among the chosen ones, by its id (the answer keeps ids alone). */
    private static int indexOf(List<QuestionInfo.Option> chosen, QuestionInfo.Option option) {
        for (int i = 0; i < chosen.size(); i++) {
            QuestionInfo.Option o = chosen.get(i);
            if (o == option || (o.getId() != null && o.getId().equals(option.getId()))) {
                return i;
            }
        }
        return -1;
    }

    void choose(QuestionInfo.Option option, boolean checked) {
        ArrayList<QuestionInfo.Option> list = chosen();
        if (checked) {
            if ("1".equals(question.getType())) {
                list.clear();
            }
            if (indexOf(list, option) < 0) {
                list.add(option);
            }
            cacheData.put(question.getId(), list);
        } else if (indexOf(list, option) >= 0) {
            list.remove(indexOf(list, option));
        }
        setQuestionInfo(question);
        if (listener != null) {
            if (list.isEmpty()) {
                listener.onAnswerCleared(question.getId());
            } else {
                ArrayList<Long> ids = new ArrayList<>();
                for (QuestionInfo.Option o : list) {
                    ids.add(o.getId());
                }
                listener.saveOptionAnswer(question.getId(), ids);
            }
        }
    }

    public interface OptionSelectListener {
        default void saveOptionAnswer(Long questionId, ArrayList<Long> optionIds) {
        }

        default void onAnswerCleared(Long questionId) {
        }
    }
}
