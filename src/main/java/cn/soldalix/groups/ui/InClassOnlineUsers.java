/*
 * Hosts the list of online users for a class session. createIntent carries the group number, the
 * message type and the list of user ids, and createFragment builds InClassOnlineUsersFragment from
 * that intent. A back press is held while UIAction reports the fragment dirty.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InClassOnlineUsersFragment;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

public class InClassOnlineUsers extends MGBaseFragmentActivity {


    public static Intent createIntent(Context context, String groupNumber, ArrayList<String> userIds,String messageType) {
        Intent intent = new Intent(context, InClassOnlineUsers.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type",messageType);
        // putStringArrayListExtra stores the list under "user_ids"; a null list is stored as a
        // null extra.
        intent.putStringArrayListExtra("user_ids", userIds);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    public static InClassOnlineUsersFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(InClassOnlineUsersFragment.class, intent);
    }
}
