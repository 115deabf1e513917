/*
 * Builds the intent for the page that forwards one message to other groups. The group picking
 * itself comes from SelectGroupsToForwardFragment.
 */
package app.core.module.search;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SelectGroupsToForwardFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Forwards message msgId of a group to other groups, picked as SelectGroupsToForwardFragment
 * picks them.
 */
@FragmentName("MessageForwardFragment")
public class MessageForwardFragment extends SelectGroupsToForwardFragment {

    /**
     * The message to forward is identified by its id, together with the number and type of the
     * group it is in.
     */
    public static Intent newIntent(Context context, String msgId, String groupId, String groupNumber, String groupType,
                                   String groupName) {
        // Each value becomes an extra on the returned intent, so a caller can add more before
        // starting it.
        return NormalActivity.createIntent(context, MessageForwardFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_type", groupType);
    }
}
