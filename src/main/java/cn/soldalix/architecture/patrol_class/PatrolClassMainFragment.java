package cn.soldalix.architecture.patrol_class;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The class patrol app as the group's publish menu opens it: a patrol record for the group.
 */
@FragmentName("PatrolClassMainFragment")
public class PatrolClassMainFragment extends PatrolClassFragment {

    public static Intent newIntent(Context context, String groupNumber) {
        Intent intent = NormalActivity.createIntent(context, PatrolClassMainFragment.class);
        return intent.putExtra("group_number", groupNumber).putExtra("message_type", "1286");
    }
}
