/*
 * Asks GroupServer for a school's group list and enqueues it as request 5122, with the school id
 * as the third enqueue argument.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The groups of a campus, for the publish footer (request 5122).
 */
public class CampusManager extends BaseManager {

    private final GroupServer server;

    public CampusManager(Context context) {
        super(context);
        server = createServer(GroupServer.class);
    }

    public void queryCampusGroups(String userId, String schoolId, boolean isValid, Response.ResponseListener listener) {
        // getSchoolGroupList takes its filters as a map, so the single school id goes into a
        // one-entry map under "schoolId".
        HashMap<String, String> map = new HashMap<>();
        map.put("schoolId", schoolId);
        enqueueRequest(server.getSchoolGroupList(map), 5122, schoolId, listener);
    }
}
