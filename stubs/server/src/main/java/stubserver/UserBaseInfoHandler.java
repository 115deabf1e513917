// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The hardware summary: the signed-in user with the cards bound to them; a band (table "bands",
 * kept by /business/vcard/bind) is a card of its card type and, as a device, what makes it bound.
 */
class UserBaseInfoHandler extends Area {

    UserBaseInfoHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/user/entrance/cards", this::cards);
    }

    /** UserBaseInfoResp {users:[{id, name, type, studentNo, cards:[BindResult], devices:[BindResult]}]}. */
    Reply cards(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray cards = new JsonArray();
        JsonArray devices = new JsonArray();
        for (JsonObject band : store.list("bands")) {
            if (!str(user, "id").equals(str(band, "userId")) || "d".equals(str(band, "status"))) continue;
            if (str(band, "id") == null) {
                band.addProperty("id", store.nextId());
                store.put("bands", str(band, "macAddress"), band);
            }
            String type = str(band, "cardType") != null ? str(band, "cardType") : "9";
            JsonObject card = new JsonObject();
            card.addProperty("cardType", type);
            card.addProperty("cardId", str(band, "cardId"));
            card.addProperty("descrition", str(band, "name") != null ? str(band, "name") : str(band, "macAddress"));
            cards.add(card);
            JsonObject device = new JsonObject();
            device.addProperty("type", type);
            device.addProperty("id", num(band, "id", 0));
            device.addProperty("macAddress", str(band, "macAddress"));
            device.addProperty("schoolId", str(band, "schoolId"));
            devices.add(device);
        }
        JsonObject me = new JsonObject();
        me.addProperty("id", num(user, "id", 0));
        me.addProperty("name", str(user, "name"));
        me.addProperty("type", str(user, "type"));
        me.add("cards", cards);
        me.add("devices", devices);
        JsonArray users = new JsonArray();
        users.add(me);
        JsonObject reply = Reply.okObject();
        reply.add("users", users);
        return Reply.json(reply);
    }
}
