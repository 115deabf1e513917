package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.content.ContentQueries;

/**
 * The apps of a group as the local store keeps them.
 */
public final class GroupAppManager {

    private GroupAppManager() {
    }

    /** The app of a type in a group, or null when the group has none. */
    public static ContentQueries.GroupAppRecord queryApp(Context context, String groupId, String appType, String userId) {
        return GroupManager.queryGroupAppRecord(context, groupId, appType, userId);
    }
}
