package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SubscriberServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * A user's subscriptions to a group's subscriber accounts: what the user has subscribed
 * (request 9223, a PraiseListResp) and a new subscription (request 9224, a BaseResponse).
 */
public class SubscriberManager extends BaseManager {

    public static final int REQUEST_SUBSCRIBER_INFO = 9223;
    public static final int REQUEST_SUBSCRIBE = 9224;

    private final SubscriberServer server;

    public SubscriberManager(Context context) {
        super(context);
        server = createServer(SubscriberServer.class);
    }

    /**
     * The subscription info of one kind (e.g. "subscriber_tip") for the user. With cache the
     * request carries a cache key of the user and kind, so a cacheable reply is kept.
     */
    public void requestSubscriberInfo(String userId, String type, boolean cache, Response.ResponseListener listener) {
        enqueueRequest(server.getSubscriberInfo(userId, type), REQUEST_SUBSCRIBER_INFO,
                cache ? buildCacheKey(userId, "subscriber_info", type) : null, listener);
    }

    /** Subscribes the user to the subscriber account with this id. */
    public void subscribe(String id, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.subscribe(id, userId), REQUEST_SUBSCRIBE, id, listener);
    }
}
