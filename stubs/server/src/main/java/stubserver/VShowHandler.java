// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * V-show subscriptions: the groups of type 22 (a class's V-show) that a user follows. The list
 * (GET /business/subscriber/vshow/list.json?userId&type: PraiseListResp {subscribe: [{id (the
 * group's id), groupId (its number), name, groupType, status "1" followed / "0", isChild, userId}]})
 * holds every live V-show group; one the user is a member of is their own (isChild 1) and always
 * followed. POST /business/subscriber/vshow/update.json?id&userId switches following another on
 * or off (vshowSubscribes); the user's own can't be switched.
 */
class VShowHandler extends Area {

    VShowHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/subscriber/vshow/list.json", this::list);
        server.route("POST", "/business/subscriber/vshow/update.json", this::update);
    }

    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String userId = str(user, "id");
        JsonArray out = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (!"22".equals(str(g, "type")) || "d".equals(str(g, "status"))) continue;
            boolean own = member(str(g, "id"), userId);
            JsonObject s = new JsonObject();
            s.addProperty("id", num(g, "id", 0));
            s.addProperty("groupId", str(g, "number"));
            s.addProperty("name", str(g, "name"));
            s.addProperty("groupType", "22");
            s.addProperty("isChild", own ? 1 : 0);
            s.addProperty("status", own || store.get("vshowSubscribes", userId + "-" + str(g, "id")) != null ? "1" : "0");
            s.addProperty("userId", num(user, "id", 0));
            out.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.add("subscribe", out);
        return Reply.json(reply);
    }

    Reply update(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String userId = str(user, "id");
        String id = req.param("id");
        JsonObject g = id == null ? null : store.get("groups", id);
        if (g == null || !"22".equals(str(g, "type"))) return Reply.error(Reply.NOT_FOUND, "no such V-show");
        if (member(id, userId)) return Reply.error(Reply.FAIL, "a member's own V-show is always followed");
        String key = userId + "-" + id;
        if (store.get("vshowSubscribes", key) != null) {
            store.remove("vshowSubscribes", key);
        } else {
            JsonObject s = new JsonObject();
            s.addProperty("userId", userId);
            s.addProperty("groupId", id);
            s.addProperty("createTime", now());
            store.put("vshowSubscribes", key, s);
        }
        return Reply.ok();
    }

    private boolean member(String groupId, String userId) {
        for (JsonObject r : store.list("relations")) {
            if (groupId.equals(str(r, "groupId")) && userId.equals(str(r, "userId")) && !"d".equals(str(r, "status"))) {
                return true;
            }
        }
        return false;
    }
}
