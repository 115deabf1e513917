package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * Opens what a tap on a message row of a message list shows: the message's detail screen.
 */
public final class ItemClickHandler {

    private ItemClickHandler() {
    }

    public static void handle(Fragment fragment, Activity activity, MessageItem item) {
        // Nothing is opened for a missing item or a fragment no longer attached.
        if (item == null || activity == null || !fragment.isAdded()) {
            return;
        }
        activity.startActivity(NormalActivity.newMessageDetailIntent(activity, item.getMsgId(), item.getGroupNumber()));
    }
}
