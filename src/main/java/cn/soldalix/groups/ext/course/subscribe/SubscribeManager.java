package cn.soldalix.groups.ext.course.subscribe;

import android.content.Context;

import cn.soldalix.groups.ext.course.subscribe.transport.data.SubscribeInfo;
import cn.soldalix.groups.logic.BaseManager;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.ArrayList;

/**
 * Subscribes users to a course (an official account's group): request 2053, answered with a
 * GroupResp whose code 1 means subscribed.
 */
public class SubscribeManager extends BaseManager {

    private final SubscribeServer server;

    public SubscribeManager(Context context) {
        super(context);
        server = createServer(SubscribeServer.class);
    }

    public void subscribe(ArrayList<SubscribeInfo> list, String userId, Response.ResponseListener l) {
        enqueueRequest(server.subscribe(list), 2053, userId, l);
    }
}
