// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's managers in a school (request 311 lists them, 310 sets or removes them), kept as
 * appManagers {id, schoolId, type, groupId, userId, status}. The assets app's (1305) managers of a
 * group's school are its depot managers, whom the assets entry page asks for.
 */
class AppManagerHandler extends Area {

    private final GroupHandler groups;

    AppManagerHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getAppManager.json", this::list);
        server.route("GET", "/business/group/getIsAppManager.json", this::isManager);
        server.route("POST", "/business/group/setAppManager.json", this::set);
        server.route("GET", "/business/group/queryDepotManages.json", this::depotManagers);
    }

    static final String ASSETS_APP = "1305";

    /** groupId (number): GroupResp {code, depotManages:[{userId, name, avatar}]}: the assets app's managers of the group's school (its parent, or the group). */
    Reply depotManagers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonObject reply = Reply.okObject();
        reply.add("depotManages", array(depotManagers(group)));
        return Reply.json(reply);
    }

    /** The assets app's managers of the group's school (its parent, or the group), for the group or the whole school. */
    List<JsonObject> depotManagers(JsonObject group) {
        String school = str(group, "parentId") != null ? str(group, "parentId") : str(group, "id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("appManagers")) {
            if (!"d".equals(str(m, "status")) && school.equals(str(m, "schoolId")) && ASSETS_APP.equals(str(m, "type"))
                    && (str(m, "groupId") == null || str(group, "id").equals(str(m, "groupId")))) {
                found.add(view(m));
            }
        }
        return found;
    }

    /** schoolId, type, groupId (optional) -> GroupResp {appManagers:[{id, userId, name, avatar, schoolId, type}]}. */
    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("appManagers", array(managers(req, null)));
        return Reply.json(reply);
    }

    /** The live managers of the school's (schoolId) app (type) for the group (groupId), of the user if given. */
    private List<JsonObject> managers(Req req, String userId) {
        String schoolId = req.param("schoolId");
        String type = req.param("type");
        String groupId = req.param("groupId");
        JsonObject group = schoolId == null || schoolId.isEmpty() ? groups.findGroup(groupId) : null;
        if (group != null) schoolId = str(group, "parentId") != null ? str(group, "parentId") : str(group, "id");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("appManagers")) {
            if ("d".equals(str(m, "status")) || schoolId == null || !schoolId.equals(str(m, "schoolId"))) continue;
            if (type != null && !type.equals(str(m, "type"))) continue;
            if (groupId != null && str(m, "groupId") != null && !groupId.equals(str(m, "groupId"))) continue;
            if (userId != null && !userId.equals(str(m, "userId"))) continue;
            found.add(view(m));
        }
        return found;
    }

    /** schoolId, type, userId (none: the signed-in user), groupId -> GroupResp {apps: the user's entries among the app's managers}. */
    Reply isManager(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String userId = req.param("userId") != null ? req.param("userId") : str(user, "id");
        JsonObject reply = Reply.okObject();
        reply.add("apps", array(managers(req, userId)));
        return Reply.json(reply);
    }

    /**
     * AppInfos {appManagers:[{id, schoolId, type, groupId, userId, status}]}: an entry with status
     * "d" removes the kept one of its id, others are added for a member of the school ->
     * GroupResp {apps: the entries kept, as the list reads them}.
     */
    Reply set(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("appManagers");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no manager given");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject school = groups.findGroup(str(in, "schoolId"));
            if (!groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this school");
            if ("d".equals(str(in, "status"))) {
                JsonObject m = str(in, "id") == null ? null : store.get("appManagers", str(in, "id"));
                if (m == null || !str(school, "id").equals(str(m, "schoolId"))) {
                    return Reply.error(Reply.NOT_FOUND, "no such manager of the app");
                }
                m.addProperty("status", "d");
                continue;
            }
            if (str(in, "userId") == null || store.get("users", str(in, "userId")) == null) {
                return Reply.error(Reply.NOT_FOUND, "no such user");
            }
            JsonObject m = in.deepCopy();
            long id = store.nextId();
            m.addProperty("id", id);
            m.addProperty("schoolId", str(school, "id"));
            m.addProperty("status", "1");
            store.put("appManagers", String.valueOf(id), m);
            kept.add(view(m));
        }
        JsonObject reply = Reply.okObject();
        reply.add("apps", kept);
        return Reply.json(reply);
    }

    private JsonObject view(JsonObject m) {
        JsonObject v = new JsonObject();
        v.addProperty("id", num(m, "id", 0));
        v.addProperty("userId", str(m, "userId"));
        v.addProperty("schoolId", str(m, "schoolId"));
        v.addProperty("type", str(m, "type"));
        JsonObject u = store.get("users", str(m, "userId"));
        v.addProperty("name", u == null ? null : str(u, "name"));
        v.addProperty("avatar", u == null ? null : str(u, "avatar"));
        return v;
    }
}
