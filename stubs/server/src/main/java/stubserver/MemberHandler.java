// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members: people added to a group by a member (by mobile number; a number with no account
 * yet gets a user record), a group's member list, incremental by the change stamp "ts" as in
 * {@link GroupHandler}, its counts of members, and the groups under a school (parentId) that its members may pick.
 */
class MemberHandler extends Area {
    private final GroupHandler groups;

    MemberHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/classmanage/addPersons.json", this::addPersons);
        server.route("GET", "/business/group/getMembers.json", this::members);
        server.route("GET", "/business/group/queryUserRelation.json", this::userRelation);
        server.route("GET", "/business/group/getUserListByType.json", this::usersOfType);
        server.route("GET", "/business/classmanage/queryClassMembersByType.json", this::classMembers);
        server.route("GET", "/business/group/getGroupInfoByType.json", this::schoolGroups);
        server.route("GET", "/business/group/getGroupMemberCount.json", this::memberCount);
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : store.list("users")) {
            if (mobile.equals(str(u, "mobile"))) return u;
        }
        return null;
    }

    /** AddPersonsRequest {persons:[UserProfile {groupId (number), name, mobile, userType, userId}]}. */
    Reply addPersons(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("persons");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no person given");
        }
        JsonArray relations = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject group = groups.findGroup(str(in, "groupId"));
            if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
            if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
            String mobile = str(in, "mobile");
            JsonObject person = str(in, "userId") != null ? store.get("users", str(in, "userId"))
                    : mobile != null && !mobile.isEmpty() ? userByMobile(mobile) : null;
            if (person == null) {
                if (mobile == null || mobile.isEmpty()) return Reply.error(Reply.FAIL, "a person needs a mobile number");
                person = new JsonObject();
                person.addProperty("id", String.valueOf(store.nextId()));
                person.addProperty("name", str(in, "name") != null ? str(in, "name") : mobile);
                person.addProperty("mobile", mobile);
                person.addProperty("createTime", now());
                store.put("users", str(person, "id"), person);
            }
            JsonObject r = groups.relation(str(group, "id"), str(person, "id"));
            if (r == null) {
                String type = str(in, "userType");
                r = groups.addRelation(group, person, type != null && !type.isEmpty() ? type : "1");
                if (str(in, "name") != null) {
                    r.addProperty("name", str(in, "name"));
                }
                group.addProperty("ts", store.nextTs());
                store.put("groups", str(group, "id"), group);
            }
            relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        return Reply.json(reply);
    }

    /** GroupResp: the members of a group (by id or number) changed after ts, of the userType given ("3_4": students and parents). */
    Reply members(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long since = req.longParam(0, "ts");
        long ts = store.nextTs();
        String userType = req.param("userType");
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && num(r, "ts", 0) > since
                    && (userType == null || java.util.Arrays.asList(userType.split("_")).contains(str(r, "userType")))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", ts);
        reply.add("relations", array(relations));
        reply.add("groups", array(java.util.Collections.singletonList(groups.groupView(group))));
        return Reply.json(reply);
    }

    /** GroupResp {code, relations}: the user's (userId) live relation to the group (groupId: its id or number), asked by a member. */
    Reply userRelation(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject r = req.param("userId") == null ? null : groups.relation(str(group, "id"), req.param("userId"));
        JsonObject reply = Reply.okObject();
        reply.add("relations", array(r == null ? new ArrayList<JsonObject>() : java.util.Collections.singletonList(r)));
        return Reply.json(reply);
    }

    /** GroupResp {code, relations}: the group's (groupId: its id or number) live members of the userType asked (the leave's approver picker asks "2", teachers). */
    Reply usersOfType(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))
                    && String.valueOf(req.param("userType")).equals(str(r, "userType"))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", array(relations));
        return Reply.json(reply);
    }

    /** GroupResp: the live members of a class (classId: its id or number) changed after ts (type: the asking app's message type). */
    Reply classMembers(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("classId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long since = req.longParam(0, "ts");
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && num(r, "ts", 0) > since && !"d".equals(str(r, "status"))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", store.nextTs());
        reply.add("relations", array(relations));
        return Reply.json(reply);
    }

    /** GroupResp: the live groups whose parent is the school (schoolId), of the type if given. */
    Reply schoolGroups(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject school = groups.findGroup(req.param("schoolId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        if (!groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        String type = req.param("type");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : store.list("groups")) {
            if (str(school, "id").equals(str(g, "parentId")) && !"d".equals(str(g, "status"))
                    && (type == null || type.equals(str(g, "type")))) {
                found.add(groups.groupView(g));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", array(found));
        return Reply.json(reply);
    }

    /**
     * UserStatisticsResp: a group's (id or number) live members, its students ("4", as the
     * add-members form sends a student) and parents ("3"), and those with no account yet.
     */
    Reply memberCount(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        int users = 0, students = 0, parents = 0, unActive = 0;
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            users++;
            if ("4".equals(str(r, "userType"))) students++;
            if ("3".equals(str(r, "userType"))) parents++;
            if (!hasAccount(str(r, "userId"))) unActive++;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("userCount", users);
        stats.addProperty("studentCount", students);
        stats.addProperty("parentCount", parents);
        stats.addProperty("unActiveCount", unActive);
        JsonObject reply = Reply.okObject();
        reply.add("userStatistics", stats);
        return Reply.json(reply);
    }

    private boolean hasAccount(String userId) {
        for (JsonObject a : store.list("accounts")) {
            if (userId != null && userId.equals(str(a, "userid"))) return true;
        }
        return false;
    }
}
