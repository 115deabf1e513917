// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A class held on the classroom screen: who of the class is online. The class is the group of
 * its message (msgId); the app names the members the classroom screen reports online (userId,
 * repeated), and each member comes back marked online (extension "1") or not ("0").
 */
class ClassroomHandler extends Area {
    private final GroupHandler groups;

    ClassroomHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getVCOnlineMembers.json", this::onlineMembers);
    }

    /** GroupResp {groups:[], relations:[GroupRelationInfo with extension "1" online, "0" not]}. */
    Reply onlineMembers(Req req) throws Exception {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject message = store.get("messages", req.param("msgId"));
        if (message == null) return Reply.error(Reply.NOT_FOUND, "no such class");
        JsonObject group = groups.findGroup(str(message, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this class");
        List<String> online = req.queryValues("userId");
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))) {
                JsonObject v = r.deepCopy();
                v.addProperty("extension", online.contains(str(r, "userId")) ? "1" : "0");
                relations.add(v);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", new JsonArray());
        reply.add("relations", relations);
        return Reply.json(reply);
    }
}
