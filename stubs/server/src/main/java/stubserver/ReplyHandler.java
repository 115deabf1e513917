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

    /** ReplyPage {code, replys:[the kept reply]}. */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject sent = body == null || !body.has("reply") ? null : body.getAsJsonObject("reply");
        JsonObject message = sent == null || str(sent, "parentId") == null ? null : store.get("messages", str(sent, "parentId"));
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
        return Reply.json(reply);
    }
}
