// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A parent's children: a child's account is made with its parent (POST /stub/children: parentId,
 * name, mobile; the school's office makes them, so this path stands in for it), and the app reads
 * a user's children (GET /base/user/query/children/{userId}.json: UserListResp2 {users [{id, name}]}),
 * and the signed-in parent's children in a group (GET /business/group/getChildList.json: GroupResp
 * {relations}).
 */
class FamilyHandler extends Area {

    private final GroupHandler groups;

    FamilyHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/children", this::addChild);
        server.route("GET", "/base/user/query/children/{userId}.json", this::children);
        server.route("GET", "/business/group/getChildList.json", this::childrenInGroup);
    }

    /** groupId (id or number): the group's live relations of the signed-in user's children. */
    Reply childrenInGroup(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            JsonObject member = store.get("users", str(r, "userId"));
            if (str(group, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))
                    && member != null && str(user, "id").equals(str(member, "parentId"))) {
                relations.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", array(relations));
        return Reply.json(reply);
    }

    Reply addChild(Req req) {
        JsonObject in = req.jsonObject();
        if (str(in, "parentId") == null || str(in, "name") == null) {
            return Reply.error(Reply.FAIL, "parentId and name are needed");
        }
        JsonObject child = new JsonObject();
        child.addProperty("id", String.valueOf(store.nextId()));
        child.addProperty("name", str(in, "name"));
        child.addProperty("mobile", str(in, "mobile"));
        child.addProperty("parentId", str(in, "parentId"));
        child.addProperty("createTime", now());
        store.put("users", str(child, "id"), child);
        return Reply.ok();
    }

    Reply children(Req req) {
        if (user(req) == null) return notSignedIn();
        String parent = req.pathVars.get("userId");
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonObject u : store.list("users")) {
            if (parent.equals(str(u, "parentId"))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", str(u, "id"));
                item.addProperty("name", str(u, "name"));
                users.add(item);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("users", array(users));
        return Reply.json(reply);
    }
}
