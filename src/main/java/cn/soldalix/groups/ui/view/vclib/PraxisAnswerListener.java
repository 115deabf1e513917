package cn.soldalix.groups.ui.view.vclib;

import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;

/**
 * Told when the student has answered the in-class question.
 */
public interface PraxisAnswerListener {

    /** The answer areas report the answered question here; it is handed on to be submitted. */
    default void onAnswer(QuestionInfo2 question) {
        submitAnswer(question);
    }

    /** The answered question is to be submitted. */
    void submitAnswer(Question question);
}
