package cn.soldalix.groups.ui.view.praxismatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A matching question: items on the left matched to items on the right.
 */
public class PraxisMatchView extends LinearLayout {

    public PraxisMatchView(Context context) {
        super(context);
    }

    public PraxisMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean analysis;
    private cn.soldalix.groups.logic.transport.data.Question question;
    private String answerId;

    /** Whether the right matches are shown beside the answer. */
    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    /** The question to show, and the id its matches are kept under. */
    public void bindPraxis(cn.soldalix.groups.logic.transport.data.Question question, String answerId) {
        this.question = question;
        this.answerId = answerId;
    }

    /**
     * Told when two items are matched.
     */
    public interface MatchListener {
        /** The matches of the question changed: each option holds one match. */
        default void onAnswerListChanged(String questionId, java.util.List<cn.soldalix.groups.logic.transport.data.QuestionOption> options) {
        }
    }
}
