// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A maintenance order withdrawn by its sender (MessageServer.updateGroupMessage with subType
 * "close"): the order is taken off its group (status "d") with the reason kept. Other updates go
 * on to the routes after this one.
 */
class MaintenanceOrderHandler extends Area {

    MaintenanceOrderHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/message/update", this::close);
    }

    /** MessagePair {message:{id, type, subType "close", content (the reason)}} -> MessageListResp {messages}. */
    Reply close(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        if (in == null || !"close".equals(str(in, "subType"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = str(in, "id") == null ? null : store.get("messages", str(in, "id"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!str(user, "id").equals(str(m, "fromUserId"))) return Reply.error(Reply.FORBIDDEN, "not the sender");
        String reason = str(in, "content");
        if (reason == null || reason.trim().isEmpty()) return Reply.error(Reply.FAIL, "a reason is needed");
        m.addProperty("closeReason", reason.trim());
        m.addProperty("status", "d");
        m.addProperty("modifyTime", System.currentTimeMillis());
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        JsonObject reply = Reply.okObject();
        JsonArray messages = new JsonArray();
        messages.add(m);
        reply.add("messages", messages);
        return Reply.json(reply);
    }
}
