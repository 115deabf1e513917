package cn.soldalix.architecture.maintenance_worksheet;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A maintenance work order to check before (or, with "accepted", after) its acceptance: the order's detail, as ViewMessageFragment shows messages.
 */
@FragmentName("CheckBeforeAcceptanceFragment")
public class CheckBeforeAcceptanceFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, boolean accepted) {
        return NormalActivity.createIntent(context, CheckBeforeAcceptanceFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("accepted", accepted);
    }
}
