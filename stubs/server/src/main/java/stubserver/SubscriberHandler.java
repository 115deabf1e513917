// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Subscribers: the groups that anyone may follow, searched by a part of their name
 * (GET /business/subscriber/searchSubscriberList.json?key&pageNumber: SubscriberResp
 * {subscribes [GroupInfo, groupId the group's id], page}, 20 a page; an empty key finds all).
 */
class SubscriberHandler extends Area {

    SubscriberHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/subscriber/searchSubscriberList.json", this::search);
    }

    Reply search(Req req) {
        if (user(req) == null) return notSignedIn();
        String key = req.param("key");
        long page = Math.max(1, req.longParam(1, "pageNumber"));
        JsonArray found = new JsonArray();
        List<JsonObject> groups = store.list("groups");
        int skip = (int) (page - 1) * 20;
        for (JsonObject g : groups) {
            String name = str(g, "name");
            if ("d".equals(str(g, "status")) || (key != null && (name == null || !name.contains(key)))) continue;
            if (skip-- > 0) continue;
            if (found.size() == 20) break;
            JsonObject s = g.deepCopy();
            s.addProperty("groupId", str(g, "id"));
            found.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.add("subscribes", found);
        reply.addProperty("page", String.valueOf(page));
        return Reply.json(reply);
    }
}
