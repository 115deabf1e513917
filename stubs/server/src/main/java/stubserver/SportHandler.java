// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users whose sport data the signed-in user sees (app type 1213, the bands' sport tables):
 * the members of the user's groups, the user too, who wear a band bound to them (table bands).
 */
class SportHandler extends Area {

    SportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/user/app/users", this::users);
    }

    /** appType 1213 -> UserBaseInfoResp {users:[{id, userId, name}]}; other app types pass on. */
    Reply users(Req req) {
        if (!"1213".equals(req.param("appType"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        List<String> mates = new ArrayList<>();
        mates.add(str(user, "id"));
        for (String groupId : new GroupHandler(server).groupIdsOf(str(user, "id"))) {
            for (JsonObject r : store.list("relations")) {
                if (groupId.equals(str(r, "groupId")) && !"d".equals(str(r, "status"))) mates.add(str(r, "userId"));
            }
        }
        JsonArray users = new JsonArray();
        List<String> listed = new ArrayList<>();
        for (JsonObject band : store.list("bands")) {
            String id = str(band, "userId");
            if (id == null || !mates.contains(id) || listed.contains(id)) continue;
            listed.add(id);
            JsonObject u = new JsonObject();
            u.addProperty("id", Long.parseLong(id));
            u.addProperty("userId", id);
            u.addProperty("name", str(band, "userName"));
            users.add(u);
        }
        JsonObject reply = Reply.okObject();
        reply.add("users", users);
        return Reply.json(reply);
    }
}
