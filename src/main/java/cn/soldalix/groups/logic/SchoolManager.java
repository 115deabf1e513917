/*
 * Asks the group server for a school's groups under request id 5122, with no cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The groups of a school, for the message list (request 5122).
 */
public class SchoolManager extends BaseManager {

    private final GroupServer server;

    public SchoolManager(Context context) {
        super(context);
        server = createServer(GroupServer.class);
    }

    public void requestSchoolGroups(String userId, String schoolId, boolean isValid, Response.ResponseListener listener) {
        // The server reads the school id from this one-entry map, and the same id also travels as
        // the request's data.
        HashMap<String, String> map = new HashMap<>();
        map.put("schoolId", schoolId);
        enqueueRequest(server.getSchoolGroupList(map), 5122, schoolId, listener);
    }
}
