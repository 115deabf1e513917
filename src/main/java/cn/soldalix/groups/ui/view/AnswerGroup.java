/*
 * setList rebuilds a title and a RadioGroup for each question, and optionGroups is kept in the
 * same index order as questions. Each option button carries its option object as its tag.
 * setAnswer recolours and locks the buttons from those tags. getAllAnswerOption reads the checked
 * buttons back by index to build the answers. The answered flag outlives setList, so a new list
 * shown after answering is locked at once.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.ArticleNote;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The choice questions of an article, one option to pick per question. Once the answers are in,
 * the options are locked and the correct ones show in green, a wrong pick in red.
 */
public class AnswerGroup extends LinearLayout {

    private static final int COLOR_TEXT = Color.parseColor("#FF333333");
    private static final int COLOR_CORRECT = Color.parseColor("#FF2E7D32");
    private static final int COLOR_WRONG = Color.parseColor("#FFC62828");

    /**
     * Kept as passed in, not copied; entry i belongs to optionGroups entry i.
     */
    private List<ArticleNote.QuestionItem> questions = new ArrayList<>();
    private final List<RadioGroup> optionGroups = new ArrayList<>();
    /**
     * Kept across setList and applied again at its end.
     */
    private boolean answered;

    public AnswerGroup(Context context) {
        this(context, null);
    }

    public AnswerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<ArticleNote.QuestionItem> list) {
        removeAllViews();
        optionGroups.clear();
        // A null list shows nothing, and getAllAnswerOption then returns an empty list.
        questions = list == null ? new ArrayList<ArticleNote.QuestionItem>() : list;
        for (ArticleNote.QuestionItem question : questions) {
            TextView titleView = new TextView(getContext());
            titleView.setTextColor(COLOR_TEXT);
            titleView.setText(StringUtils.nullToEmpty(question.serialNumber) + " "
                    + StringUtils.nullToEmpty(question.getContent()));
            addView(titleView);
            RadioGroup group = new RadioGroup(getContext());
            List<ArticleNote.QuestionAnswer> options = question.getOptions();
            if (options != null) {
                for (int i = 0; i < options.size(); i++) {
                    ArticleNote.QuestionAnswer option = options.get(i);
                    RadioButton button = new RadioButton(getContext());
                    // Ids run 1 to n inside each group and repeat across groups; check and
                    // findViewById are called on the group itself, so only that group's buttons
                    // are matched.
                    button.setId(i + 1);
                    button.setText(StringUtils.nullToEmpty(option.getSerialNumber()) + ". "
                            + StringUtils.nullToEmpty(option.getContent()));
                    button.setTag(option);
                    group.addView(button);
                    // Marks an option saved as picked; if several are "1", the group keeps only
                    // the last one checked.
                    if ("1".equals(option.getSelected())) {
                        group.check(button.getId());
                    }
                }
            }
            optionGroups.add(group);
            addView(group);
        }
        // Applies the lock and colours to the new buttons.
        setAnswer(answered);
    }

    /** Locks the options and shows the right and wrong picks once answered. */
    public void setAnswer(boolean answered) {
        this.answered = answered;
        for (RadioGroup group : optionGroups) {
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                ArticleNote.QuestionAnswer option = (ArticleNote.QuestionAnswer) button.getTag();
                button.setEnabled(!answered);
                int color = COLOR_TEXT;
                // Correct options turn green whether picked or not; a checked wrong option turns
                // red, and a checked correct one stays green because this branch comes first.
                if (answered && "1".equals(option.getIsCorrect())) {
                    color = COLOR_CORRECT;
                } else if (answered && button.isChecked()) {
                    color = COLOR_WRONG;
                }
                button.setTextColor(color);
            }
        }
    }

    /**
     * Each question with the one option picked for it, or null while a question has no pick.
     */
    public List<ArticleNote.QuestionItem> getAllAnswerOption() {
        List<ArticleNote.QuestionItem> result = new ArrayList<>();
        for (int i = 0; i < optionGroups.size(); i++) {
            RadioGroup group = optionGroups.get(i);
            // With nothing checked the id is -1 and the lookup yields null.
            RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            if (checked == null) {
                // One unanswered question makes the whole result null, not a partial list.
                return null;
            }
            // Each answer holds only the question id and the checked option; for a question with
            // options A, B and C where B is checked, its options are [B].
            ArticleNote.QuestionItem answer = new ArticleNote.QuestionItem();
            answer.setId(questions.get(i).getId());
            List<ArticleNote.QuestionAnswer> picked = new ArrayList<>(1);
            picked.add((ArticleNote.QuestionAnswer) checked.getTag());
            answer.setOptions(picked);
            result.add(answer);
        }
        return result;
    }
}
