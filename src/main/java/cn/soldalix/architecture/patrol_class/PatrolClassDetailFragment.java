package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A class patrol record (type 1286): its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("PatrolClassDetailFragment")
public class PatrolClassDetailFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId) {
        return NormalActivity.createIntent(context, PatrolClassDetailFragment.class)
                .putExtra("msg_id", msgId);
    }

    /** The card hands on the message id alone: the record's group is the user's group that stores it. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        findStoredGroup(getArguments());
        super.onCreate(savedInstanceState);
    }
}
