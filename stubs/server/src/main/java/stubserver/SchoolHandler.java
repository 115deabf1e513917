// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Schools: a school is added with its name and, where its administration gives one, the id and
 * name of its area (POST /business/group/addSchool.json, body {"school": {...}}); the school
 * search finds the schools of an area whose name holds the key
 * (GET /business/group/queryGroupByKeywords.json?areaId=A&name=K, reply "schools"). A request to
 * join a class of a school's tree (POST /business/group/classTreeJoinGroup.json, RelationMessage
 * {content, relations:[{groupId or group{groupId}, userId, name, userType}]}) is kept, one a member,
 * for the class's managers to approve (table "joinRequests", status "0"). A group's schools
 * (GET /base/school/query/{groupId}, a group's id or number: the kept schools whose groupId is that
 * group, reply SchoolListResp "schools"): the agents a CRM form picks.
 */
class SchoolHandler extends Area {

    private final GroupHandler groups;

    SchoolHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/addSchool.json", this::addSchool);
        server.route("GET", "/business/group/queryGroupByKeywords.json", this::search);
        server.route("POST", "/business/group/classTreeJoinGroup.json", this::joinClass);
        server.route("GET", "/base/school/query/{groupId}", this::groupSchools);
    }

    Reply groupSchools(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("schools")) {
            JsonObject owner = groups.findGroup(str(s, "groupId"));
            if (owner != null && str(owner, "id").equals(str(group, "id"))) found.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.add("schools", array(found));
        return Reply.json(reply);
    }

    Reply joinClass(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        if (body.get("relations") == null || !body.get("relations").isJsonArray()
                || body.getAsJsonArray("relations").size() == 0) {
            return Reply.error(Reply.FAIL, "no one to join");
        }
        List<JsonObject> kept = new ArrayList<JsonObject>();
        for (com.google.gson.JsonElement e : body.getAsJsonArray("relations")) {
            JsonObject m = e.getAsJsonObject();
            String groupId = str(m, "groupId");
            if (groupId == null && m.get("group") != null && m.get("group").isJsonObject()) {
                groupId = str(m.getAsJsonObject("group"), "groupId");
            }
            JsonObject group = groups.findGroup(groupId);
            if (group == null) return Reply.error(Reply.NOT_FOUND, "no such class");
            if (str(m, "userId") == null) return Reply.error(Reply.FAIL, "a member needs a userId");
            JsonObject r = new JsonObject();
            r.addProperty("groupId", str(group, "id"));
            r.addProperty("userId", str(m, "userId"));
            r.addProperty("name", str(m, "name"));
            r.addProperty("userType", str(m, "userType"));
            r.addProperty("content", str(body, "content"));
            r.addProperty("status", "0");
            r.addProperty("createTime", now());
            kept.add(r);
        }
        for (JsonObject r : kept) {
            store.put("joinRequests", String.valueOf(store.nextId()), r);
        }
        return Reply.ok();
    }

    Reply addSchool(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject school = req.jsonObject().getAsJsonObject("school");
        if (school == null || str(school, "name") == null || str(school, "name").trim().isEmpty()) {
            return Reply.error(Reply.FAIL, "a school needs a name");
        }
        school = school.deepCopy();
        long id = store.nextId();
        school.addProperty("id", id);
        store.put("schools", String.valueOf(id), school);
        return Reply.ok();
    }

    Reply search(Req req) {
        if (user(req) == null) return notSignedIn();
        String areaId = req.param("areaId");
        String key = req.param("name");
        if (areaId == null || key == null) return Reply.error(Reply.FAIL, "areaId and name are needed");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("schools")) {
            if (areaId.equals(str(s, "areaId")) && str(s, "name").contains(key)) {
                found.add(s);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("schools", array(found));
        return Reply.json(reply);
    }
}
