package cn.soldalix.groups.ui.view.vclib;

import cn.soldalix.groups.logic.transport.data.QuestionInfo2;

/**
 * Told when the student has answered the in-class question.
 */
public interface PraxisAnswerListener {

    void onAnswer(QuestionInfo2 question);
}
