package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

/**
 * Result row of an essay (or score) question: shows how many answered, or the average score,
 * and opens the answers when tapped.
 */
public class QuestionnaireEssayResultView extends LinearLayout implements View.OnClickListener {

    /** Gets the question id and the 1-based number shown on the row. */
    public interface Listener {
        void onItemClick(Long id, int position);
    }

    /** Gets the tapped view, tagged with its QuestionInfo.Question. */
    public interface OnQuestionClickListener extends Listener {
        void onQuestionClick(View v);

        void onOptionSelected(Long selected, int maxScore);

        @Override
        default void onItemClick(Long id, int position) {
        }
    }

    private final TextView summaryView;
    private Listener listener;
    private QuestionInfo.Question question;
    private int index;

    public QuestionnaireEssayResultView(Context context) {
        this(context, null);
    }

    public QuestionnaireEssayResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        summaryView = new TextView(context);
        summaryView.setTextColor(getResources().getColor(R.color.first_text_color));
        addView(summaryView);
        setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Essay question: shows the answer count; showKey adds the answers (its options' texts), one a line. */
    public void bind(QuestionInfo.Question question, boolean showKey, int index) {
        bindQuestion(question, index);
        Integer joinCount = question.getJoinCount();
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.questionnaire_essay_answers,
                joinCount == null ? 0 : joinCount));
        if (showKey && question.getOptions() != null) {
            for (QuestionInfo.Option option : question.getOptions()) {
                if (option != null && option.getContent() != null) {
                    sb.append('\n').append(option.getContent());
                }
            }
        }
        summaryView.setText(sb);
    }

    /** Score question: shows the average score. */
    public void bindScore(QuestionInfo.Question question, int index) {
        bindQuestion(question, index);
        Double avg = question.getAvgScore();
        summaryView.setText(getContext().getString(R.string.questionnaire_essay_avg_score,
                avg == null ? 0d : avg));
    }

    private void bindQuestion(QuestionInfo.Question question, int index) {
        this.question = question;
        this.index = index;
        setTag(question);
    }

    @Override
    public void onClick(View v) {
        if (listener == null || question == null) {
            return;
        }
        if (listener instanceof OnQuestionClickListener) {
            ((OnQuestionClickListener) listener).onQuestionClick(this);
        } else {
            listener.onItemClick(question.getId(), index);
        }
    }
}
