/*
 * Shows a message's detail through ViewMessageFragment and adds only a launch intent for it.
 * newIntent puts the group id, number and name, the message id and the message type as extras.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A batch out-of-storage message to approve: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("BaseApprovalFragment")
public class BaseApprovalFragment extends ViewMessageFragment {

    /**
     * The type is passed on as given, and no default is put in its place when it is null.
     */
    public static Intent newIntent(Context context, String groupNumber, String msgId, String type, String groupId, String groupName) {
        return NormalActivity.createIntent(context, BaseApprovalFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId)
                .putExtra("message_type", type)
                .putExtra("group_name", groupName);
    }
}
