// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What a scanned code is looked up by: a group's QR code holds its id or number, and the reply
 * carries the group with the scanning user's own relations to it (none when not a member).
 */
class ScanHandler extends Area {

    ScanHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/findGroupByGroupId.json", this::findGroup);
    }

    /** GroupResp {group, relations}: the user's live relations to the group. */
    Reply findGroup(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String key = req.param("groupId");
        JsonObject group = null;
        for (JsonObject g : store.list("groups")) {
            if (key != null && (key.equals(str(g, "id")) || key.equals(str(g, "number")))
                    && !"d".equals(str(g, "status"))) {
                group = g;
            }
        }
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && str(user, "id").equals(str(r, "userId"))
                    && !"d".equals(str(r, "status"))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        JsonObject view = group.deepCopy();
        // GroupInfo reads the group's id as text under "groupId" as well.
        view.addProperty("groupId", str(group, "id"));
        reply.add("group", view);
        reply.add("relations", relations);
        return Reply.json(reply);
    }
}
