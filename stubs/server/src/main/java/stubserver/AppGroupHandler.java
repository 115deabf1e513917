// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The groups of a school that have an app (a school's app opened from its Apps tab lists them):
 * GET /base/group/list/appGroup.json?schoolId&type -> GroupResp {groups [{id, number, name, type,
 * groups [its classes alike]}]}: the school with its classes (groups whose parentId is the school)
 * that have an app of the type set for them; without schoolId, each school the user is a member of.
 */
class AppGroupHandler extends Area {

    AppGroupHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/group/list/appGroup.json", this::groups);
    }

    Reply groups(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        // A school's own page names no school (a school has no parent): then the user's schools.
        String schoolId = req.param("schoolId");
        JsonObject school = groups.findGroup(schoolId);
        if (schoolId != null && school == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        if (school != null && !groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        String type = req.param("type");
        java.util.Map<String, JsonArray> bySchool = new java.util.LinkedHashMap<String, JsonArray>();
        for (JsonObject g : store.list("groups")) {
            JsonObject parent = groups.findGroup(str(g, "parentId"));
            if (parent == null || (school != null ? !str(school, "id").equals(str(parent, "id"))
                    : !"5".equals(str(parent, "type")) || !groups.isMember(parent, user))) continue;
            for (JsonObject a : store.list("groupApps")) {
                if (str(g, "id").equals(str(a, "groupId")) && type != null && type.equals(str(a, "type"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", str(g, "id"));
                    item.addProperty("number", str(g, "number"));
                    item.addProperty("name", str(g, "name"));
                    item.addProperty("type", str(g, "type"));
                    if (!bySchool.containsKey(str(parent, "id"))) bySchool.put(str(parent, "id"), new JsonArray());
                    bySchool.get(str(parent, "id")).add(item);
                    break;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> e : bySchool.entrySet()) {
            JsonObject parent = groups.findGroup(e.getKey());
            JsonObject item = new JsonObject();
            item.addProperty("id", str(parent, "id"));
            item.addProperty("number", str(parent, "number"));
            item.addProperty("name", str(parent, "name"));
            item.addProperty("type", str(parent, "type"));
            item.add("groups", e.getValue());
            list.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", list);
        return Reply.json(reply);
    }
}
