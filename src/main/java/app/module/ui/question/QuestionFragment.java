package app.module.ui.question;

import android.content.Context;
import android.content.Intent;

import app.module.ui.target.TargetDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A question message loaded by id, as a teacher sees it; "question_type" is the question set's
 * default type.
 */
@FragmentName("QuestionFragment")
public class QuestionFragment extends TargetDetailFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String questionType) {
        return putArgs(createIntent(context, QuestionFragment.class), groupNumber, msgId)
                .putExtra("question_type", questionType);
    }

    @Override
    protected int getTitleResId() {
        return R.string.question_detail_title;
    }
}
