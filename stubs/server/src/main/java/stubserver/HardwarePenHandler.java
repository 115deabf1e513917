// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Smart pens of a school's users. Table "vpens": one pen card a user (id, userId, name, avatar,
 * schoolId, schoolName, macAddress: empty until a pen is bound). A user without one there binds
 * the pen to their pen card of the school in table "bands" (cardType 11; its address is its cardId).
 */
class HardwarePenHandler extends Area {

    HardwarePenHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/terminal/vpen/bind/users", this::users);
        server.route("POST", "/terminal/vpen/bind/device", this::bind);
    }

    private static JsonObject card(JsonObject pen) {
        JsonObject card = new JsonObject();
        card.addProperty("id", num(pen, "id", 0));
        card.addProperty("cardType", "11");
        card.addProperty("userId", num(pen, "userId", 0));
        card.addProperty("schoolId", num(pen, "schoolId", 0));
        card.addProperty("schoolName", str(pen, "schoolName"));
        card.addProperty("macAddress", str(pen, "macAddress"));
        // The pen's address is its card number.
        card.addProperty("cardId", str(pen, "macAddress"));
        return card;
    }

    /** UserBaseInfoResp {users:[{name, avatar, cards:[pen card]}]}: the users with a pen card. */
    Reply users(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray users = new JsonArray();
        for (JsonObject pen : store.list("vpens")) {
            JsonObject u = new JsonObject();
            u.addProperty("name", str(pen, "name"));
            u.addProperty("avatar", str(pen, "avatar"));
            JsonArray cards = new JsonArray();
            cards.add(card(pen));
            u.add("cards", cards);
            users.add(u);
        }
        JsonObject reply = Reply.okObject();
        reply.add("users", users);
        return Reply.json(reply);
    }

    /** BandRequest {vdevice:{userId, schoolId, macAddress}}: the user's pen card takes the pen's address. */
    Reply bind(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vdevice");
        String mac = str(in, "macAddress");
        if (mac == null || mac.isEmpty()) return Reply.error(Reply.FAIL, "the pen's address is needed");
        JsonObject pen = null;
        for (JsonObject p : store.list("vpens")) {
            if (mac.equalsIgnoreCase(str(p, "macAddress")) && !str(p, "userId").equals(str(in, "userId"))) {
                return Reply.error(Reply.FAIL, "the pen is bound to another user");
            }
            if (str(p, "userId").equals(str(in, "userId")) && String.valueOf(str(p, "schoolId")).equals(str(in, "schoolId"))) {
                pen = p;
            }
        }
        String table = "vpens", key = pen == null ? null : str(pen, "id");
        if (pen == null) {
            // Else the user's pen card of the school among the bands (cardType 11), as the hardware summary lists it.
            for (Map.Entry<String, JsonObject> e : new ArrayList<>(store.table("bands").entrySet())) {
                JsonObject b = e.getValue();
                if ("11".equals(str(b, "cardType")) && str(in, "userId").equals(str(b, "userId"))
                        && String.valueOf(str(b, "schoolId")).equals(str(in, "schoolId")) && !"d".equals(str(b, "status"))) {
                    pen = b;
                    table = "bands";
                    key = e.getKey();
                }
            }
        }
        if (pen == null) return Reply.error(Reply.NOT_FOUND, "the user has no pen card at this school");
        pen.addProperty("macAddress", mac.toUpperCase());
        pen.addProperty("bindTime", now());
        if (table.equals("bands")) pen.addProperty("cardId", mac.toUpperCase());
        store.put(table, key, pen);
        JsonObject reply = Reply.okObject();
        reply.add("vdevice", card(pen));
        return Reply.json(reply);
    }
}
