// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The people of a group for the person pickers (GET /business/group/getUserList.json?groupId=, id
 * or number): GroupRelationList {groups: its teachers (userType 2), relations: its students
 * (userType 1), parents (userType 3), students: the members with a seat (row and column), which
 * the seat table shows, maxRow, maxColumn}.
 */
class UserSelectHandler extends Area {

    private final GroupHandler groups;

    UserSelectHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getUserList.json", this::userList);
    }

    Reply userList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray teachers = new JsonArray();
        JsonArray students = new JsonArray();
        JsonArray parents = new JsonArray();
        JsonArray seated = new JsonArray();
        long maxRow = 0;
        long maxColumn = 0;
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            String type = str(r, "userType");
            ("2".equals(type) ? teachers : "3".equals(type) ? parents : students).add(r);
            if (num(r, "row", 0) > 0 && num(r, "column", 0) > 0) {
                seated.add(r);
                maxRow = Math.max(maxRow, num(r, "row", 0));
                maxColumn = Math.max(maxColumn, num(r, "column", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", teachers);
        reply.add("relations", students);
        reply.add("parents", parents);
        reply.add("students", seated);
        reply.addProperty("maxRow", maxRow);
        reply.addProperty("maxColumn", maxColumn);
        return Reply.json(reply);
    }
}
