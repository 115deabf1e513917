/*
 * Fetches from the rating server the users of a message in one of four states. Each public method
 * passes only its request id and a type word to the private request method, which builds the cache
 * entry and enqueues the call. The timestamp goes to the server but not into the key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.RatingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Who has read a message (1040), resigned (1042), approved (1044) or answered it (1064). A reply
 * is kept in the user's cache under {@link #buildCacheKey}.
 */
public class ReadStatusManager extends BaseManager {

    private final RatingServer server;

    public ReadStatusManager(Context context) {
        super(context);
        server = createServer(RatingServer.class);
    }

    /** "read_status_" then message, user and group behind their tags. */
    public static String buildCacheKey(String msgId, String userId, String groupNumber) {
        // Each present part adds its tag with no separator. For example, message 5, user 7 and
        // group g1 give read_status_m_5u_7g_g1. A null or empty part is left out, so with no
        // message id the key is read_status_u_7g_g1.
        StringBuilder builder = new StringBuilder("read_status_");
        if (!StringUtils.isEmpty(msgId)) {
            builder.append("m_").append(msgId);
        }
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            builder.append("g_").append(groupNumber);
        }
        return builder.toString();
    }

    private void request(int requestId, String type, String msgId, String userId, String groupNumber, long ts,
                         Response.ResponseListener listener) {
        // A key is built on every call and owned by the user. It holds no type, so all four lists
        // of one message and user map to the same key.
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = buildCacheKey(msgId, userId, groupNumber);
        enqueueRequest(server.getReadStatus(msgId, groupNumber, type, ts), requestId, key, listener);
    }

    public void getReadUserList(String msgId, String userId, String groupNumber, long ts,
                                Response.ResponseListener listener) {
        // The request id tells the listener which list the reply holds, and the type word picks
        // that list on the server.
        request(1040, "read", msgId, userId, groupNumber, ts, listener);
    }

    public void getResignUserList(String msgId, String userId, String groupNumber, long ts,
                                  Response.ResponseListener listener) {
        request(1042, "resign", msgId, userId, groupNumber, ts, listener);
    }

    public void getApprovalUserList(String msgId, String userId, String groupNumber, long ts,
                                    Response.ResponseListener listener) {
        request(1044, "approval", msgId, userId, groupNumber, ts, listener);
    }

    public void getQuestionUserList(String msgId, String userId, String groupNumber, long ts,
                                    Response.ResponseListener listener) {
        request(1064, "question", msgId, userId, groupNumber, ts, listener);
    }
}
