// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The apps of a group that work is filed under (CategoryResp {categorys:[{id, name, value (the
 * app's type), description}]}): the group's live apps set through /base/group/app/edit.json.
 */
class AppCategoryHandler extends Area {

    AppCategoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getAppcategoryList.json", this::list);
    }

    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray out = new JsonArray();
        for (JsonObject a : store.list("groupApps")) {
            if (!str(group, "id").equals(str(a, "groupId")) || "d".equals(str(a, "status"))) continue;
            JsonObject c = new JsonObject();
            c.addProperty("id", str(a, "id"));
            c.addProperty("name", str(a, "name"));
            c.addProperty("value", str(a, "type"));
            c.addProperty("description", str(a, "description"));
            out.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        return Reply.json(reply);
    }
}
