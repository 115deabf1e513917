// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The hardware summary: the signed-in user with the cards bound to them; a band (table "bands",
 * kept by /business/vcard/bind) is a card of its card type and, as a device, what makes it bound.
 * A card tapped there opens with its holder's schools and bound cards of its type; a band's page
 * shows its holder's base info (as kept from the base info page) with the holder's cards.
 */
class UserBaseInfoHandler extends Area {

    UserBaseInfoHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/user/entrance/cards", this::cards);
        server.route("GET", "/base/user/card/detail", this::cardDetail);
        server.route("GET", "/base/user/query/relatives/{userId}.json", this::baseInfo);
    }

    /** userId, cardType: UserBaseInfoResp {code, user:{id, name, avatar, schools, cards:[the user's bands of the type]}}. */
    Reply cardDetail(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject holder = store.get("users", String.valueOf(req.param("userId")));
        if (holder == null) return Reply.error(Reply.NOT_FOUND, "no such user");
        JsonObject u = new AppUsersHandler(server).withSchools(holder);
        u.add("cards", cardsOf(holder, req.param("cardType")));
        JsonObject reply = Reply.okObject();
        reply.add("user", u);
        return Reply.json(reply);
    }

    /** UserBaseInfoResp {code, user:{id, name, avatar, schools, sex, birthDay, height, weight, cards}}. */
    Reply baseInfo(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject holder = store.get("users", req.pathVars.get("userId"));
        if (holder == null) return Reply.error(Reply.NOT_FOUND, "no such user");
        JsonObject u = new AppUsersHandler(server).withSchools(holder);
        for (String key : new String[]{"sex", "birthDay", "height", "weight"}) {
            if (holder.has(key)) u.add(key, holder.get(key));
        }
        u.add("cards", cardsOf(holder, null));
        JsonObject reply = Reply.okObject();
        reply.add("user", u);
        return Reply.json(reply);
    }

    /** The holder's bands of that card type (of any, without one), as cards. */
    JsonArray cardsOf(JsonObject holder, String type) {
        JsonArray cards = new JsonArray();
        for (JsonObject band : store.list("bands")) {
            String bandType = str(band, "cardType") != null ? str(band, "cardType") : "9";
            if (str(holder, "id").equals(str(band, "userId")) && !"d".equals(str(band, "status"))
                    && (type == null || type.equals(bandType))) {
                JsonObject card = new JsonObject();
                card.addProperty("id", num(band, "id", 0));
                card.addProperty("cardType", bandType);
                card.addProperty("cardId", str(band, "cardId"));
                card.addProperty("macAddress", str(band, "macAddress"));
                card.addProperty("schoolId", str(band, "schoolId"));
                card.addProperty("userId", str(holder, "id"));
                card.addProperty("name", str(band, "name"));
                cards.add(card);
            }
        }
        return cards;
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
            // A band card without an address is none bound yet.
            if (str(band, "macAddress") == null) continue;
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
        // The user's type: as kept, or else the first of the types the user's relations give (AuthHandler.userView).
        JsonArray types = new AuthHandler(server).userView(user).getAsJsonArray("types");
        me.addProperty("type", str(user, "type") != null || types.size() == 0 ? str(user, "type") : types.get(0).getAsString());
        me.add("cards", cards);
        me.add("devices", devices);
        JsonArray users = new JsonArray();
        users.add(me);
        JsonObject reply = Reply.okObject();
        reply.add("users", users);
        return Reply.json(reply);
    }
}
