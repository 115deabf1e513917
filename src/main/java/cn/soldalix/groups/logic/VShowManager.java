package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SubscriberServer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The V-show subscriptions of a user (VShowSubscriberFragment): the subscribe groups of a list
 * type with their status (request 9217, a PraiseListResp, cached under buildCacheKey) and the
 * switch of one subscription (request 9219, a BaseResp2).
 */
public class VShowManager extends BaseManager {

    private final SubscriberServer server;

    public VShowManager(Context context) {
        super(context);
        server = createServer(SubscriberServer.class);
    }

    /** "vshow_" then each non-empty part, joined by "_". */
    public static String buildCacheKey(String groupId, String groupNumber, String userId, String type,
                                       String msgId, String extra, String listType) {
        StringBuilder builder = new StringBuilder("vshow");
        for (String part : new String[]{groupId, groupNumber, userId, type, msgId, extra, listType}) {
            if (!StringUtils.isEmpty(part)) {
                builder.append('_').append(part);
            }
        }
        return builder.toString();
    }

    public void loadSubscriberList(String userId, String listType, boolean cache, Response.ResponseListener listener) {
        CacheKey key = null;
        if (cache) {
            key = new CacheKey();
            key.ownerId = userId;
            key.key = buildCacheKey(null, null, userId, null, null, null, listType);
        }
        enqueueRequest(server.getVShowSubscribers(userId, listType), 9217, key, listener);
    }

    public void updateSubscribe(String id, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.updateVShowSubscribe(id, userId), 9219, id, listener);
    }
}
