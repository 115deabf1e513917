/*
 * Opens the authorization publish page and sets its title and default type. newIntent carries the
 * group's id, number, name and type plus a message type, and getMessageType falls back to "1260"
 * only when the base class reports none.
 */
package app.authorization;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes an authorization request (type 1260) to the group.
 */
@FragmentName("AuthorizationFragment")
public class AuthorizationFragment extends PublishMessageFragment {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, String messageType) {
        // NormalActivity hosts the fragment, and putGroupInfo adds the group's four values before
        // the message type goes on.
        Intent intent = NormalActivity.createIntent(context, AuthorizationFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", messageType);
    }

    @Override
    protected int getTitleResId() {
        return R.string.authorization_title;
    }

    /**
     * The type from the intent, or 1260 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        // For example, a caller that passed "1142" keeps it, while a null type becomes "1260".
        return type != null ? type : "1260";
    }
}
