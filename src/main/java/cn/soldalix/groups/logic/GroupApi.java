package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.ArrayList;

/**
 * What the message lists ask of a group: its apps from the local store, and the group with its
 * app relations from the server (request 320, saved by {@link GroupManager}).
 */
public class GroupApi {

    private final GroupManager groupManager;

    public GroupApi(Context context) {
        groupManager = new GroupManager(context);
    }

    /** The stored apps of the group in the display mode, as entries; null when there are none. */
    public static ArrayList<AppEntry> queryApps(Context context, String groupNumber, String displayMode, String userId) {
        ArrayList<ContentQueries.GroupAppRecord> records =
                GroupManager.queryApps(context, groupNumber, displayMode, userId);
        if (records == null) {
            return null;
        }
        ArrayList<AppEntry> entries = new ArrayList<>(records.size());
        for (ContentQueries.GroupAppRecord record : records) {
            if (record instanceof AppEntry) {
                entries.add((AppEntry) record);
            }
        }
        return entries;
    }

    /** Asks the server for the group's app relations since ts (null: all), request 320. */
    public void requestGroup(String userId, String groupNumber, Long ts, Response.ResponseListener listener) {
        groupManager.getGroupAppRelations(userId, groupNumber, ts, listener);
    }
}
