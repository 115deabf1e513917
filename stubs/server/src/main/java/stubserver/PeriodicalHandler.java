// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Periodical subscriptions. A periodical is a message whose msgJson holds periodicalName and its
 * sizes [{subscribeSize, periodNumber, price}]; its sizes are read with ids msgId-index
 * (GET /business/periodical/query/subscribesize?msgId), and a member subscribes to one of them
 * (POST /business/periodical/periodical/subscribe {userId, groupId, subscribeId, subscribeSizeId}).
 */
class PeriodicalHandler extends Area {

    PeriodicalHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/periodical/query/subscribesize", this::sizes);
        server.route("POST", "/business/periodical/periodical/subscribe", this::subscribe);
    }

    /** PeriodicalPage {name, subscribeSizes}: the sizes the periodical message offers. */
    Reply sizes(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject periodical = periodical(req.param("msgId"));
        if (periodical == null) return Reply.error(Reply.NOT_FOUND, "no such periodical");
        JsonArray sizes = new JsonArray();
        JsonArray kept = periodical.has("sizes") ? periodical.getAsJsonArray("sizes") : new JsonArray();
        for (int i = 0; i < kept.size(); i++) {
            JsonObject s = kept.get(i).getAsJsonObject().deepCopy();
            s.addProperty("id", req.param("msgId") + "-" + i);
            s.addProperty("subscribeId", req.param("msgId"));
            sizes.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("name", str(periodical, "periodicalName"));
        reply.add("subscribeSizes", sizes);
        return Reply.json(reply);
    }

    /** PeriodicalPage {code}: keeps the signed-in user's subscription to one size. */
    Reply subscribe(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        String msgId = str(in, "subscribeId");
        JsonObject periodical = periodical(msgId);
        if (periodical == null) return Reply.error(Reply.NOT_FOUND, "no such periodical");
        String sizeId = str(in, "subscribeSizeId");
        JsonArray sizes = periodical.has("sizes") ? periodical.getAsJsonArray("sizes") : new JsonArray();
        boolean offered = false;
        for (int i = 0; i < sizes.size(); i++) {
            offered |= (msgId + "-" + i).equals(sizeId);
        }
        if (!offered) return Reply.error(Reply.FAIL, "no such size");
        JsonObject s = new JsonObject();
        s.addProperty("userId", str(user, "id"));
        s.addProperty("groupId", str(in, "groupId"));
        s.addProperty("subscribeId", msgId);
        s.addProperty("subscribeSizeId", sizeId);
        store.put("periodicalSubscribes", str(user, "id") + "-" + msgId, s);
        return Reply.ok();
    }

    private JsonObject periodical(String msgId) {
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        if (m == null || str(m, "msgJson") == null) return null;
        JsonElement json = JsonParser.parseString(str(m, "msgJson"));
        return json.isJsonObject() && json.getAsJsonObject().has("periodicalName") ? json.getAsJsonObject() : null;
    }
}
