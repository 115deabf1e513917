package app.module.ui.homework;

import android.content.Context;
import android.content.Intent;

import app.module.ui.target.TargetDetailFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A recitation task as its managers and sender see it: the task loaded by id, with the students
 * it is assigned to ("assign_json").
 */
@FragmentName("ReciteFragment")
public class ReciteFragment extends TargetDetailFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String assignJson) {
        return putArgs(createIntent(context, ReciteFragment.class), groupNumber, msgId)
                .putExtra("assign_json", assignJson);
    }

    @Override
    protected int getTitleResId() {
        return R.string.recitation_title;
    }
}
