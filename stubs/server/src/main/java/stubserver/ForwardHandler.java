// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A school's message forwarded to its groups: the school's groups listed (request 1109, and as the
 * school's group structure, request 1105), and the message copied into each group picked (request
 * 1036).
 */
class ForwardHandler extends Area {

    private final GroupHandler groups;

    ForwardHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/common/appgroup/list", this::list);
        // The same tree as the school's group structure (request 1105, an SMS's display range).
        server.route("GET", "/base/school/group/structure/{schoolId}", this::list);
        server.route("POST", "/business/message/forward.json", this::forward);
    }

    /**
     * schoolId -> GroupTreeResp {schoolGroups:[{id, groupId, name, type}], groups (those not classes),
     * campuses [{name, grades [{id, name, classes}]}] (the school's classes)}: the live groups under the school, for a member of it.
     */
    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject school = groups.findGroup(req.param("schoolId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        if (!groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : store.list("groups")) {
            if (str(school, "id").equals(str(g, "parentId")) && !"d".equals(str(g, "status"))) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(g, "id"));
                v.addProperty("groupId", str(g, "id"));
                v.addProperty("name", str(g, "name"));
                v.addProperty("type", str(g, "type"));
                found.add(v);
            }
        }
        // The display range's tree (SelectDisplayRangeFragment): the school's other groups as its
        // departments, and its classes under one grade, the school's, of one campus.
        JsonArray departments = new JsonArray();
        JsonArray classes = new JsonArray();
        for (JsonObject g : found) {
            ("2".equals(str(g, "type")) ? classes : departments).add(g);
        }
        JsonObject grade = new JsonObject();
        grade.addProperty("id", str(school, "id"));
        grade.addProperty("groupId", str(school, "id"));
        grade.addProperty("name", str(school, "name"));
        grade.addProperty("type", str(school, "type"));
        grade.add("classes", classes);
        JsonArray grades = new JsonArray();
        grades.add(grade);
        JsonObject campus = new JsonObject();
        campus.addProperty("name", str(school, "name"));
        campus.add("grades", grades);
        JsonArray campuses = new JsonArray();
        campuses.add(campus);
        JsonObject reply = Reply.okObject();
        reply.add("schoolGroups", array(found));
        reply.add("groups", departments);
        reply.add("campuses", campuses);
        return Reply.json(reply);
    }

    /**
     * Message {refId: the message forwarded, groupId: its group, groupNumbers: "id,id"} ->
     * MessageListResp {messages: the copies}: each copy is kept in a group under the message's group.
     */
    Reply forward(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject original = str(in, "refId") == null ? null : store.get("messages", str(in, "refId"));
        if (original == null || "d".equals(str(original, "status"))) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonObject school = groups.findGroup(str(original, "groupId"));
        if (!groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of the message's group");
        String numbers = str(in, "groupNumbers");
        if (numbers == null || numbers.trim().isEmpty()) return Reply.error(Reply.FAIL, "no group given");
        List<JsonObject> targets = new ArrayList<JsonObject>();
        for (String n : numbers.split(",")) {
            JsonObject g = groups.findGroup(n.trim());
            if (g == null || !str(school, "id").equals(str(g, "parentId"))) {
                return Reply.error(Reply.NOT_FOUND, "no such group of the school: " + n);
            }
            targets.add(g);
        }
        JsonArray copies = new JsonArray();
        long time = System.currentTimeMillis();
        for (JsonObject g : targets) {
            JsonObject m = original.deepCopy();
            long id = store.nextId();
            m.addProperty("id", id);
            m.addProperty("refId", str(original, "id"));
            m.addProperty("groupId", str(g, "id"));
            m.addProperty("groupName", str(g, "name"));
            m.addProperty("groupNumbers", str(g, "number"));
            m.addProperty("createTime", time);
            m.addProperty("modifyTime", time);
            m.addProperty("ts", store.nextTs());
            store.put("messages", String.valueOf(id), m);
            copies.add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("messages", copies);
        return Reply.json(reply);
    }
}
