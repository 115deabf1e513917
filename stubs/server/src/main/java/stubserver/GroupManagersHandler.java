// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A group's managers (GroupResp): the members of the group (by id or number) whose relation is of
 * the manager type "1", changed after ts.
 */
class GroupManagersHandler extends Area {

    GroupManagersHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getGroupManagers.json", this::managers);
    }

    /** GroupResp {code, relations [the group's managers], ts}. */
    Reply managers(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        long since = req.longParam(0, "ts");
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            boolean inGroup = group != null && (group.equals(str(r, "groupId")) || group.equals(str(r, "groupNumber")));
            String ts = str(r, "ts");
            if (inGroup && "1".equals(str(r, "userType")) && !"d".equals(str(r, "status"))
                    && (ts == null || Long.parseLong(ts) > since)) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        reply.addProperty("ts", store.nextTs());
        return Reply.json(reply);
    }
}
