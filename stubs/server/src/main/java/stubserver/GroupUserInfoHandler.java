// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's members of one member type (userType, else queryType: "1" managers, "2" teachers...),
 * as the pages that pick whom a message is about ask for them.
 */
class GroupUserInfoHandler extends Area {
    private final GroupHandler groups;

    GroupUserInfoHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getGroupUserInfos.json", this::userInfos);
    }

    /** GroupResp {code, relations}: the group's live members of the type asked for (all without one). */
    Reply userInfos(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String type = req.param("userType") != null ? req.param("userType") : req.param("queryType");
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))
                    && (type == null || type.equals(str(r, "userType")))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", array(relations));
        return Reply.json(reply);
    }
}
