package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;

import java.util.Collections;
import java.util.List;

/**
 * The question of the in-class practice page: a question with options is answered by choosing
 * them (VcPraxisOptionGroup), any other by writing (VcPraxisEssayView). While the class waits for
 * the question to start, the answer area stays hidden.
 */
public class VcPraxisView extends LinearLayout {
    private PraxisAnswerListener answerListener;
    private VcPraxisEssayView.ImageSelectListener imageSelectListener;
    private boolean resultShowAnswerEnable = true;
    private boolean waitAnswer;
    private PraxisAnswerable answerable;

    public VcPraxisView(Context context) {
        this(context, null);
    }

    public VcPraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVcPraxisAnswerResponse(PraxisAnswerListener listener) {
        this.answerListener = listener;
        if (answerable != null) {
            answerable.setVcPraxisAnswerResponse(listener);
        }
    }

    public void setImageSelectListener(VcPraxisEssayView.ImageSelectListener listener) {
        this.imageSelectListener = listener;
        if (answerable instanceof VcPraxisEssayView) {
            ((VcPraxisEssayView) answerable).setImageSelectListener(listener);
        }
    }

    public void setResultShowAnswerEnable(boolean enable) {
        this.resultShowAnswerEnable = enable;
        if (answerable != null) {
            answerable.setResultShowAnswerEnable(enable);
        }
    }

    public void setWaitAnswer(boolean wait) {
        this.waitAnswer = wait;
        if (answerable != null) {
            answerable.getView().setVisibility(wait ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the question for the user of the given type (status), with the answer area its kind
     * needs.
     */
    public void setQuestion(Question question, String status) {
        removeAllViews();
        List<QuestionInfo2> one = QuestionInfo2.fromQuestions(Collections.singletonList(question));
        QuestionInfo2 q = one.get(0);
        if (q.getOptions() != null && !q.getOptions().isEmpty()) {
            answerable = new VcPraxisOptionGroup(getContext());
        } else {
            VcPraxisEssayView essay = new VcPraxisEssayView(getContext());
            essay.setImageSelectListener(imageSelectListener);
            answerable = essay;
        }
        answerable.setVcPraxisAnswerResponse(answerListener);
        answerable.setResultShowAnswerEnable(resultShowAnswerEnable);
        answerable.bindQuestion(q, status);
        addView(answerable.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setWaitAnswer(waitAnswer);
    }

    /** Collects the answers; the answer listener hears them. */
    public void getStudentAnswers() {
        if (answerable != null) {
            answerable.getStudentAnswers();
        }
    }
}
