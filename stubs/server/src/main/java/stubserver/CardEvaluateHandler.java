// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A card tapped on a teacher's phone (NFC) for a quick evaluation: the card id (sent as groupId)
 * is looked up among the virtual cards ("vcards": cardId, userId, userName, groupId). An unbound
 * card answers code 14; a bound one answers its holder as the relation to evaluate, with the
 * evaluation items (categories of type 4) kept for the holder's group.
 */
class CardEvaluateHandler extends Area {
    /** GroupInitResp's code for a card bound to nobody. */
    static final int UNBOUND_CARD = 14;

    CardEvaluateHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/vcard/punchVcardEvaluate.json", this::punch);
    }

    /** GroupInitResp {groupRelations:[{userId, name, groupId, groupName}], categories}. */
    Reply punch(Req req) {
        if (user(req) == null) return notSignedIn();
        String cardId = req.param("groupId");
        for (JsonObject c : store.list("vcards")) {
            if (!String.valueOf(cardId).equalsIgnoreCase(str(c, "cardId"))) continue;
            JsonObject relation = new JsonObject();
            relation.addProperty("userId", str(c, "userId"));
            relation.addProperty("name", str(c, "userName"));
            relation.addProperty("groupId", str(c, "groupId"));
            JsonObject group = store.get("groups", str(c, "groupId"));
            relation.addProperty("groupName", str(group, "name"));
            JsonArray relations = new JsonArray();
            relations.add(relation);
            JsonArray items = new JsonArray();
            for (JsonObject k : store.list("categories")) {
                if ("4".equals(str(k, "type")) && !"d".equals(str(k, "status"))
                        && String.valueOf(str(c, "groupId")).equals(str(k, "groupId"))) {
                    items.add(k);
                }
            }
            JsonObject reply = Reply.okObject();
            reply.add("groupRelations", relations);
            reply.add("categories", items);
            return Reply.json(reply);
        }
        return Reply.error(UNBOUND_CARD, "the card is bound to nobody");
    }
}
