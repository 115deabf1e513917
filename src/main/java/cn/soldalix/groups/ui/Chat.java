/*
 * Opens a chat screen whose content is a ChatFragment built from the launching intent. newIntent
 * writes the user id, chat type and user name. newSessionIntent starts from that intent and adds
 * group number, avatar, session id and the private-group flag. The put helpers each add a single
 * flag to an existing intent. Back presses go to UIAction.dispatchBackPressed first, and the
 * activity closes only when that returns false.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChatFragment;
import cn.soldalix.groups.utils.UIAction;

public class Chat extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context, String userId, String cursorType, String userName) {
        Intent intent = new Intent(context, Chat.class);
        intent.putExtra("chat_user_id", userId);
        intent.putExtra("chat_type", cursorType);
        intent.putExtra("chat_user_name", userName);
        return intent;
    }

    /**
     * cursorType is stored under "chat_type", and fromPrivateGroup under "from_private_msg".
     */
    public static Intent newSessionIntent(Context context , String userId, String cursorType, String userName, String userAvatar, String groupNumber, String sessionId, boolean fromPrivateGroup) {
        Intent intent = newIntent(context, userId, cursorType, userName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("chat_user_avatar", userAvatar);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("from_private_msg", fromPrivateGroup);
        return intent;
    }

    /**
     * Returns the same intent so calls can be chained; putEnableRemark and putOnlineServer return
     * nothing and must be called on their own.
     */
    public static Intent putFromList(Intent intent, boolean from) {
        intent.putExtra("from_list", from);
        return intent;
    }


    public static void putEnableRemark(Intent intent, boolean enableRemark) {
        intent.putExtra("enable_remark", enableRemark);
    }

    public static void putOnlineServer(Intent intent, boolean onlineServer) {
        intent.putExtra("online_server", onlineServer);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static ChatFragment createFragment(Intent intent) {
        return createFragment(ChatFragment.class, intent);
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.dispatchBackPressed(this)) {
            super.onBackPressed();
        }
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent createIntent(Context context , String userId, String cursorType, String userName, String userAvatar, String groupNumber, String sessionId, boolean fromPrivateGroup) {
        return newSessionIntent(context, userId, cursorType, userName, userAvatar, groupNumber, sessionId, fromPrivateGroup);
    }

    public static Intent setFromGroup(Intent intent, boolean from) {
        // Writes the "from_list" extra through putFromList and returns the same intent; no group
        // key is written.
        return putFromList(intent, from);
    }
}
