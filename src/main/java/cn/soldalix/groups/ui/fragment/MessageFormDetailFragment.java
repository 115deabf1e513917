/*
 * Opens the base message viewer for one filled form message; only the launch intent is defined
 * here.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The detail of a filled form message, as ViewMessageFragment shows messages.
 */
@FragmentName("MessageFormDetailFragment")
public class MessageFormDetailFragment extends ViewMessageFragment {

    /**
     * The group number travels under the group_id key, next to the message id and the message
     * type.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber, String type) {
        return NormalActivity.createIntent(context, MessageFormDetailFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("message_type", type);
    }
}
