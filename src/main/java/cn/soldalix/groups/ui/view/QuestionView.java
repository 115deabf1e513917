package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The question part of a message card; a card with a question shows it here, and the listeners
 * hear the answers.
 */
public class QuestionView extends LinearLayout {

    public QuestionView(Context context) {
        this(context, null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface QuestionListener {
    }

    public interface OnAnswerListener extends QuestionListener {
        void onQuestionAnswer(String questionId, cn.soldalix.groups.logic.transport.data.QuestionInfo.Type type,
                              cn.soldalix.groups.logic.model.MessageItem item);
    }

    public interface Callback extends QuestionListener {
    }
}
