// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the member pickers list around a group: a group's accounts (its members), the signed-in
 * user's work mates (the members of every group the user belongs to, each person once) and a
 * group's own groups (its child groups, such as a class's chat groups or a school's classes) with
 * their members, and a class's students (a praise's picker). The pickers keep a list's reply whole as their cache and send its ts again, so a
 * list comes whole once anything in it changed after ts, and empty (the cache stays) otherwise.
 */
class GroupPickerHandler extends Area {
    private final GroupHandler groups;

    GroupPickerHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getGroupAccountList.json", this::accounts);
        server.route("GET", "/business/group/getGroupWorks.json", this::workMates);
        server.route("GET", "/business/classmanage/getClassGroupList.json", this::childGroups);
        server.route("GET", "/business/group/getCommendStudent.json", this::students);
    }

    /** groupId (id or number), ts: GroupResp {code, ts, relations: the group's live members, none when none changed after ts}. */
    Reply accounts(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        return people(java.util.Collections.singletonList(str(group, "id")), req.longParam(0, "ts"));
    }

    /** groupId (a group of the user's), ts: GroupResp {code, ts, relations: one a person of the user's groups, none when none changed after ts}. */
    Reply workMates(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        return people(groups.groupIdsOf(str(user, "id")), req.longParam(0, "ts"));
    }

    /** The live members of the groups, each person once, when a relation of theirs changed after since. */
    private Reply people(List<String> groupIds, long since) {
        long ts = store.nextTs();
        boolean changed = false;
        List<String> people = new ArrayList<String>();
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (!groupIds.contains(str(r, "groupId"))) continue;
            changed |= num(r, "ts", 0) > since;
            if (!"d".equals(str(r, "status")) && !people.contains(str(r, "userId"))) {
                people.add(str(r, "userId"));
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", ts);
        reply.add("relations", array(changed ? relations : new ArrayList<JsonObject>()));
        return Reply.json(reply);
    }

    /** userId (the callers send a group's number there): GroupResp {code, groups: its live child groups, relations: their members}. */
    Reply childGroups(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject parent = groups.findGroup(req.param("userId"));
        if (parent == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        List<String> ids = new ArrayList<String>();
        List<JsonObject> children = new ArrayList<JsonObject>();
        for (JsonObject g : store.list("groups")) {
            if (str(parent, "id").equals(str(g, "parentId")) && !"d".equals(str(g, "status"))) {
                ids.add(str(g, "id"));
                children.add(groups.groupView(g));
            }
        }
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (ids.contains(str(r, "groupId")) && !"d".equals(str(r, "status"))) relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", array(children));
        reply.add("relations", array(relations));
        return Reply.json(reply);
    }

    /** groupId (id or number): GroupResp {code, relations: the group's live students (userType "4") with their memberId (the person a praise names)}. */
    Reply students(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        List<JsonObject> students = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && "4".equals(str(r, "userType"))
                    && !"d".equals(str(r, "status"))) {
                // A praise names its students by memberId (their person).
                JsonObject student = r.deepCopy();
                student.addProperty("memberId", str(r, "userId"));
                students.add(student);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", array(students));
        return Reply.json(reply);
    }
}
