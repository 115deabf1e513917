package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Virtual cards of a group's members (table "vcards": id, cardId, userId, userName, groupId,
 * balance, status "1" usable / "2" locked). Recharges and make-ups raise a card's balance and are
 * kept in "vcardRecords".
 */
class VCardHandler extends Area {

    VCardHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/getVCardsDetail.json", this::members);
        server.route("POST", "/business/terminal/rechargeVCard.json", this::recharge);
    }

    /** VCardsResp {cards:[{userId, userName, balance, cards:[card]}]}: the group's members with their cards. */
    Reply members(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupId = req.param("schoolId");
        Map<String, JsonObject> members = new LinkedHashMap<String, JsonObject>();
        for (JsonObject c : store.list("vcards")) {
            if (!String.valueOf(groupId).equals(str(c, "groupId"))) continue;
            JsonObject m = members.get(str(c, "userId"));
            if (m == null) {
                m = new JsonObject();
                m.addProperty("userId", num(c, "userId", 0));
                m.addProperty("userName", str(c, "userName"));
                m.addProperty("balance", 0f);
                m.add("cards", new JsonArray());
                members.put(str(c, "userId"), m);
            }
            m.getAsJsonArray("cards").add(c);
            m.addProperty("balance", m.get("balance").getAsFloat() + c.get("balance").getAsFloat());
        }
        JsonObject reply = Reply.okObject();
        JsonArray cards = new JsonArray();
        for (JsonObject m : members.values()) cards.add(m);
        reply.add("cards", cards);
        return Reply.json(reply);
    }

    /** CardWrapper {vcard:{cardId, userId, groupId, operationType, amount}}: the amount is added to the card. */
    Reply recharge(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().has("vcard") ? req.jsonObject().getAsJsonObject("vcard") : null;
        float amount;
        try {
            amount = Float.parseFloat(str(in, "amount"));
        } catch (RuntimeException e) {
            return Reply.error(Reply.FAIL, "an amount is needed");
        }
        JsonObject card = null;
        for (JsonObject c : store.list("vcards")) {
            if (str(c, "cardId").equals(str(in, "cardId"))) card = c;
        }
        if (card == null) return Reply.error(Reply.NOT_FOUND, "no such card");
        if ("2".equals(str(card, "status"))) return Reply.error(Reply.FORBIDDEN, "the card is locked");
        card.addProperty("balance", card.get("balance").getAsFloat() + amount);
        store.put("vcards", str(card, "id"), card);
        JsonObject record = in.deepCopy();
        record.addProperty("createDate", now());
        store.put("vcardRecords", String.valueOf(store.nextId()), record);
        return Reply.ok();
    }
}
