// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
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
        server.route("GET", "/business/vcard/user", this::cards);
        server.route("POST", "/business/appPay/deduct", this::payWithBalance);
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

    /** CardResp {cardList:[card]}: the virtual cards of a user. */
    Reply cards(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray cards = new JsonArray();
        for (JsonObject c : store.list("vcards")) {
            if (str(c, "userId").equals(req.param("userId"))) cards.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("cardList", cards);
        return Reply.json(reply);
    }

    /** CardPayUser {cardId, appPayUser:{msgId, userId, groupId}}: the amount owed leaves the card. */
    Reply payWithBalance(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject key = in.getAsJsonObject("appPayUser");
        JsonObject m = key == null ? null : store.get("messages", str(key, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such payment");
        String paidKey = str(m, "id") + ":" + str(key, "userId");
        if (store.get("payments", paidKey) != null) return Reply.error(Reply.FAIL, "already paid");
        JsonObject card = null;
        for (JsonObject c : store.list("vcards")) {
            if (str(c, "cardId").equals(str(in, "cardId"))) card = c;
        }
        if (card == null) return Reply.error(Reply.NOT_FOUND, "no such card");
        float amount = Float.parseFloat(str(m, "msgJson"));
        float balance = card.get("balance").getAsFloat();
        if (balance < amount) return Reply.error(Reply.FAIL, "the card's balance is too low");
        card.addProperty("balance", balance - amount);
        store.put("vcards", str(card, "id"), card);
        JsonObject paid = key.deepCopy();
        paid.addProperty("cardId", str(in, "cardId"));
        paid.addProperty("amount", amount);
        paid.addProperty("createTime", now());
        store.put("payments", paidKey, paid);
        return Reply.ok();
    }
}
