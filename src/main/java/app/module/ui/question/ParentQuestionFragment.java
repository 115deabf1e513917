/*
 * Builds the intent that opens the question page for a parent, adding the question type to the
 * group and message arguments.
 */
package app.module.ui.question;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The question message as a parent sees it.
 */
@FragmentName("ParentQuestionFragment")
public class ParentQuestionFragment extends QuestionFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String questionType) {
        // putArgs takes groupNumber before msgId, the reverse of this method's parameter order.
        return putArgs(createIntent(context, ParentQuestionFragment.class), groupNumber, msgId)
                .putExtra("question_type", questionType);
    }
}
