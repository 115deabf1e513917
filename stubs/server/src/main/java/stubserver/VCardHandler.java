// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Virtual cards of a group's members (table "vcards": id, cardId, userId, userName, groupId,
 * balance, status "1" usable / "2" locked). Recharges and make-ups raise a card's balance and are
 * kept in "vcardRecords". A transfer moves a card to a new card id. A school's consumption limits
 * (table "consumeSettings", by school id: ConsumeSets) are listed as categories of meta data.
 */
class VCardHandler extends Area {

    VCardHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/getVCardsDetail.json", this::members);
        server.route("POST", "/business/terminal/rechargeVCard.json", this::recharge);
        server.route("POST", "/business/terminal/transferVCard.json", this::transfer);
        server.route("GET", "/business/terminal/getConsumeSettings.json", this::consumeSettings);
        server.route("POST", "/business/terminal/modifyConsumeSettings.json", this::modifyConsumeSettings);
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

    /** CardWrapper {vcard:{cardId (new), oldCardId, userId, groupId, schoolId}}: the card takes the new id. */
    Reply transfer(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().has("vcard") ? req.jsonObject().getAsJsonObject("vcard") : null;
        String newId = str(in, "cardId");
        if (newId == null || newId.isEmpty()) return Reply.error(Reply.FAIL, "a new card id is needed");
        JsonObject card = null;
        for (JsonObject c : store.list("vcards")) {
            if (newId.equals(str(c, "cardId"))) return Reply.error(Reply.FAIL, "the new card id is in use");
            if (str(c, "cardId").equals(str(in, "oldCardId"))) card = c;
        }
        if (card == null) return Reply.error(Reply.NOT_FOUND, "no such card");
        card.addProperty("cardId", newId);
        store.put("vcards", str(card, "id"), card);
        JsonObject record = in.deepCopy();
        record.addProperty("operationType", "transfer");
        record.addProperty("createDate", now());
        store.put("vcardRecords", String.valueOf(store.nextId()), record);
        return Reply.ok();
    }

    private static final String[][] LIMITS = {
            {"Teachers", "m_consumer_settings_teacher", "day_limit", "teacherDayLimit"},
            {"Teachers", "m_consumer_settings_teacher", "once_limit", "teacherOnceLimit"},
            {"Students", "m_consumer_settings_student", "day_limit", "studentDayLimit"},
            {"Students", "m_consumer_settings_student", "once_limit", "defaultOnceLimit"}};

    /** ConsumeCategoriesResp {categories:[{name, sort, metaDatas:[{metaType, key, obj}]}]}: the school's limits. */
    Reply consumeSettings(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject sets = store.get("consumeSettings", req.param("groupId"));
        JsonArray categories = new JsonArray();
        JsonObject category = null;
        for (String[] limit : LIMITS) {
            if (category == null || !limit[0].equals(str(category, "name"))) {
                category = new JsonObject();
                category.addProperty("name", limit[0]);
                category.addProperty("sort", categories.size());
                category.add("metaDatas", new JsonArray());
                categories.add(category);
            }
            JsonObject m = new JsonObject();
            m.addProperty("metaType", limit[1]);
            m.addProperty("key", limit[2]);
            m.addProperty("obj", sets != null && sets.has(limit[3]) ? str(sets, limit[3]) : "0");
            category.getAsJsonArray("metaDatas").add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categories", categories);
        return Reply.json(reply);
    }

    /** ConsumeSetsResp {consumeSets:{schoolId, one or more limits}}: the limits sent replace the kept ones. */
    Reply modifyConsumeSettings(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("consumeSets");
        String schoolId = str(in, "schoolId");
        if (schoolId == null) return Reply.error(Reply.FAIL, "a school is needed");
        JsonObject sets = store.get("consumeSettings", schoolId);
        if (sets == null) sets = new JsonObject();
        for (String[] limit : LIMITS) {
            if (in.has(limit[3])) {
                if (num(in, limit[3], -1) < 0) return Reply.error(Reply.FAIL, "a limit is a whole amount");
                sets.add(limit[3], in.get(limit[3]));
            }
        }
        store.put("consumeSettings", schoolId, sets);
        return Reply.ok();
    }
}
