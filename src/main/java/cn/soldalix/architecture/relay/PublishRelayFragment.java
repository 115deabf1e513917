/*
 * Publishes a relay from a group's menu. newIntent carries the group's details and type 1257, and
 * getMessageType falls back to 1257 when no type is given.
 */
package cn.soldalix.architecture.relay;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Starts a relay (type 1257) from the group's publish menu.
 */
@FragmentName("PublishRelayFragment")
public class PublishRelayFragment extends PublishMessageFragment {

    /**
     * The group's id, number, name and type are handed to NormalActivity.putGroupInfo, so the page
     * publishes into that group.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType) {
        Intent intent = NormalActivity.createIntent(context, PublishRelayFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        // Sets the type explicitly, so the fallback in getMessageType applies only to intents
        // built elsewhere.
        return intent.putExtra("message_type", "1257");
    }

    @Override
    protected int getTitleResId() {
        return R.string.relay_title;
    }

    /**
     * The type from the intent, or 1257 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1257";
    }
}
