/*
 * Fetches the children linked to an evaluation message. The constructor builds the evaluation
 * service through createServer. queryChildInfo then queues the call and attaches a ChildRequest
 * built from the message's id, group, title and type, so the listener can read them back from the
 * request.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.EvaluationServer;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The children an evaluation message is about (request 9996); the request carries the message
 * as a {@link ChildRequest}, so the page can open the assessment with it.
 */
public class EvaluationManager extends BaseManager {

    /**
     * Built once in the constructor; each query goes through this instance.
     */
    private final EvaluationServer server;

    public EvaluationManager(Context context) {
        super(context);
        server = createServer(EvaluationServer.class);
    }

    public void queryChildInfo(String msgId, MessageItem item, Response.ResponseListener listener) {
        // item must not be null, because its group number, title and type are read before the call
        // is queued. msgId serves both as the server argument and as the first field of the
        // carried data.
        ChildRequest data = new ChildRequest(msgId, item.getGroupNumber(), item.getTitle(), item.getType());
        enqueueRequest(server.getChildren(msgId), 9996, data, listener);
    }

    /**
     * Immutable holder whose fields are final and set only in the constructor, so a listener
     * reading it back sees exactly what was sent.
     */
    public static class ChildRequest {
        private final String msgId;
        private final String groupId;
        private final String title;
        private final String type;

        public ChildRequest(String msgId, String groupId, String title, String type) {
            this.msgId = msgId;
            this.groupId = groupId;
            this.title = title;
            this.type = type;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
