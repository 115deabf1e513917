// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The child groups of a school (GroupServer.getSchoolInfoByType): the groups whose parentId is
 * the school, of one type when a type is given (2 classes), as the range pickers list them.
 */
class SchoolChildGroupHandler extends Area {

    SchoolChildGroupHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getSchoolInfoByType.json", this::children);
    }

    /** schoolId, type -> GroupResp {groups:[{id, number, name, type, parentId}]}. */
    Reply children(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.param("schoolId");
        if (school == null || store.get("groups", school) == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        String type = req.param("type");
        JsonArray groups = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (school.equals(str(g, "parentId")) && !"d".equals(str(g, "status"))
                    && (type == null || type.equals(str(g, "type")))) {
                groups.add(g);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", groups);
        return Reply.json(reply);
    }
}
