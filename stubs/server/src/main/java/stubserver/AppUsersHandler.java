// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The people an app serves for the signed-in user (UserBaseInfoResp {users}): the user and their
 * children (users whose parentId is the user), each with the schools they belong to: the groups
 * they are members of, a group under a school standing for its school.
 */
class AppUsersHandler extends Area {

    AppUsersHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/user/app/users", this::users);
    }

    /** appType -> {users:[{id, name, avatar, schools:[{id, name}]}]}. */
    Reply users(Req req) {
        JsonObject me = user(req);
        if (me == null) return notSignedIn();
        JsonArray users = new JsonArray();
        users.add(withSchools(me));
        for (JsonObject u : store.list("users")) {
            if (str(me, "id").equals(str(u, "parentId"))) users.add(withSchools(u));
        }
        JsonObject reply = Reply.okObject();
        reply.add("users", users);
        return Reply.json(reply);
    }

    JsonObject withSchools(JsonObject u) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String id : new GroupHandler(server).groupIdsOf(str(u, "id"))) {
            JsonObject g = store.get("groups", id);
            if (g == null || "d".equals(str(g, "status"))) continue;
            ids.add(str(g, "parentId") != null && store.get("groups", str(g, "parentId")) != null ? str(g, "parentId") : id);
        }
        JsonArray schools = new JsonArray();
        for (String id : ids) {
            JsonObject school = new JsonObject();
            school.addProperty("id", Long.parseLong(id));
            school.addProperty("name", str(store.get("groups", id), "name"));
            schools.add(school);
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", str(u, "id"));
        v.addProperty("name", str(u, "name"));
        v.addProperty("avatar", str(u, "avatar"));
        v.add("schools", schools);
        return v;
    }
}
