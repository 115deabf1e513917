// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A subscriber followed or left from its detail page (POST /business/subscriber/addSubscriber.json
 * [{userId, sid (the group's number or id), studentNumber: "1" follows, "d" leaves}]): following
 * adds the user's relation to the group (userType 0), leaving ends it. Reply SubscriberResp
 * {code, subscribes: [the groups], relations: [the relations as they now stand]}.
 */
class SubscribeHandler extends Area {

    SubscribeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/subscriber/addSubscriber.json", this::add);
    }

    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement in = req.json();
        if (in == null || !in.isJsonArray()) return Reply.error(Reply.FAIL, "a list of subscribers is needed");
        JsonArray groups = new JsonArray();
        JsonArray relations = new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            JsonObject g = group(str(s, "sid"));
            if (g == null) return Reply.error(Reply.NOT_FOUND, "no such subscriber");
            JsonObject r = relation(str(g, "id"), str(user, "id"));
            if ("d".equals(str(s, "studentNumber"))) {
                if (r == null) return Reply.error(Reply.FAIL, "not following");
                r.addProperty("status", "d");
            } else if (r == null) {
                r = new JsonObject();
                r.addProperty("id", store.nextId());
                r.addProperty("groupId", str(g, "id"));
                r.addProperty("groupNumber", str(g, "number"));
                r.addProperty("groupName", str(g, "name"));
                r.addProperty("userId", str(user, "id"));
                r.addProperty("personId", str(user, "id"));
                r.addProperty("name", str(user, "name"));
                r.addProperty("userType", "0");
                r.addProperty("status", "1");
                r.addProperty("createTime", now());
            }
            r.addProperty("ts", store.nextTs());
            store.put("relations", str(r, "id"), r);
            groups.add(g);
            relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("subscribes", groups);
        reply.add("relations", relations);
        return Reply.json(reply);
    }

    private JsonObject group(String idOrNumber) {
        for (JsonObject g : store.list("groups")) {
            if (idOrNumber != null && (idOrNumber.equals(str(g, "id")) || idOrNumber.equals(str(g, "number")))
                    && !"d".equals(str(g, "status"))) {
                return g;
            }
        }
        return null;
    }

    private JsonObject relation(String groupId, String userId) {
        for (JsonObject r : store.list("relations")) {
            if (groupId.equals(str(r, "groupId")) && userId.equals(str(r, "userId")) && !"d".equals(str(r, "status"))) {
                return r;
            }
        }
        return null;
    }
}
