package cn.soldalix.groups.ui.view.vclib;

import android.view.View;

import cn.soldalix.groups.logic.transport.data.QuestionInfo2;

/**
 * The answer area of an in-class question (options or a written answer).
 */
public interface PraxisAnswerable {

    void bindQuestion(QuestionInfo2 question, String status);

    void setVcPraxisAnswerResponse(PraxisAnswerListener listener);

    View getView();

    /**
     * Collects the student's answers into the question.
     */
    void getStudentAnswers();

    void setResultShowAnswerEnable(boolean enable);
}
