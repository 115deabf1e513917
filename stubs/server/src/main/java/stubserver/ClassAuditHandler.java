// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A parent group's (a school's) answer to groups (classes) that asked to join it: GroupResp
 * {groups:[{groupId, parentId, identify}]}. A member of the parent passes a group (identify "2"),
 * which then belongs to the parent, or ignores it ("3"); the answer is kept on the group.
 */
class ClassAuditHandler extends Area {

    ClassAuditHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/auditGroups.json", this::audit);
    }

    private JsonObject group(String idOrNumber) {
        for (JsonObject g : store.list("groups")) {
            if (idOrNumber != null && (idOrNumber.equals(str(g, "id")) || idOrNumber.equals(str(g, "number")))) return g;
        }
        return null;
    }

    private boolean inGroup(JsonObject group, JsonObject user) {
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && str(user, "id").equals(str(r, "userId"))
                    && !"d".equals(str(r, "status"))) return true;
        }
        return false;
    }

    Reply audit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonArray list = in.has("groups") && in.get("groups").isJsonArray() ? in.getAsJsonArray("groups") : new JsonArray();
        if (list.size() == 0) return Reply.error(Reply.FAIL, "no group given");
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            JsonObject g = group(str(a, "groupId") != null ? str(a, "groupId") : str(a, "id"));
            JsonObject parent = group(str(a, "parentId"));
            if (g == null || parent == null) return Reply.error(Reply.NOT_FOUND, "no such group");
            if (!inGroup(parent, user)) return Reply.error(Reply.FORBIDDEN, "not a member of the parent group");
            String state = str(a, "identify");
            if (!"2".equals(state) && !"3".equals(state)) return Reply.error(Reply.FAIL, "unknown audit state");
            g.addProperty("identify", state);
            if ("2".equals(state)) g.addProperty("parentId", str(parent, "id"));
            g.addProperty("ts", store.nextTs());
            store.put("groups", str(g, "id"), g);
        }
        return Reply.json(Reply.okObject());
    }
}
