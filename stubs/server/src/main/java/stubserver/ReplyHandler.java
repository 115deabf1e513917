// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Replies to a message (MessageServer.reply): ReplyReq {reply} is kept in its parent message's
 * "replys" (table "messages", keyed by the message id) with an id, the sender and the time.
 */
class ReplyHandler extends Area {

    ReplyHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/reply/add.json", this::add);
    }

    /** ReplyPage {code, replys and replies:[the kept reply], replyMessage {id, replyCount}}; the parent is parentId, else messageId. */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject sent = body == null || !body.has("reply") ? null : body.getAsJsonObject("reply");
        String parent = sent == null ? null : str(sent, "parentId") != null ? str(sent, "parentId") : str(sent, "messageId");
        JsonObject message = parent == null ? null : store.get("messages", parent);
        if (message == null) return Reply.error(0, "no such message");
        JsonObject kept = sent.deepCopy();
        kept.addProperty("id", store.nextId());
        kept.addProperty("fromUserId", str(user, "id"));
        kept.addProperty("fromUserName", str(user, "name"));
        kept.addProperty("createTime", now());
        JsonArray replys = message.has("replys") ? message.getAsJsonArray("replys") : new JsonArray();
        replys.add(kept);
        message.add("replys", replys);
        store.put("messages", str(message, "id"), message);
        JsonObject reply = Reply.okObject();
        JsonArray list = new JsonArray();
        list.add(kept);
        reply.add("replys", list);
        reply.add("replies", list);
        JsonObject counted = new JsonObject();
        counted.addProperty("id", num(message, "id", 0));
        counted.addProperty("replyCount", replys.size());
        reply.add("replyMessage", counted);
        return Reply.json(reply);
    }
}
