package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Payments of a payment message (type 1265): its payers are the members it names as "cc" in its
 * notify list; each owes the message's amount (msgJson) until paid.
 */
class PaymentHandler extends Area {

    private final GroupHandler groups;

    PaymentHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/appPay/query/user/{msgId}", this::payers);
    }

    /** AppPayUserList {userList:[AppPayUser]}: status 1 while unpaid, else 0 with the paying time. */
    Reply payers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such payment");
        JsonObject group = groups.findGroup(str(m, "groupId"));
        JsonArray users = new JsonArray();
        if (m.has("notify") && m.get("notify").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("notify")) {
                String entry = e.getAsString();
                if (!entry.startsWith("cc:")) continue;
                String userId = entry.substring(3);
                JsonObject r = groups.relation(str(group, "id"), userId);
                JsonObject paid = store.get("payments", str(m, "id") + ":" + userId);
                JsonObject u = new JsonObject();
                u.addProperty("userId", Long.parseLong(userId));
                u.addProperty("name", r != null ? str(r, "name") : userId);
                u.addProperty("groupId", str(group, "id"));
                u.addProperty("groupName", str(group, "name"));
                u.addProperty("status", paid == null ? 1 : 0);
                if (paid != null) u.addProperty("createTime", str(paid, "createTime"));
                users.add(u);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("userList", users);
        return Reply.json(reply);
    }
}
