package app.core.module.performance;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A performance message (type 1260) that is neither to fill in nor read: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("PerformanceDetailFragment")
public class PerformanceDetailFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupName) {
        return NormalActivity.createIntent(context, PerformanceDetailFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("group_name", groupName);
    }
}
