// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Smart pens of a school's users. Table "vpens": one pen card a user (id, userId, name, avatar,
 * schoolId, schoolName, macAddress: empty until a pen is bound).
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
        if (pen == null) return Reply.error(Reply.NOT_FOUND, "the user has no pen card at this school");
        pen.addProperty("macAddress", mac.toUpperCase());
        pen.addProperty("bindTime", now());
        store.put("vpens", str(pen, "id"), pen);
        JsonObject reply = Reply.okObject();
        reply.add("vdevice", card(pen));
        return Reply.json(reply);
    }
}
