// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Positions (CategoryResp {categorys}): the live categories of a position type (92 for teachers,
 * 106 for the others) kept for a group, or for every group when kept without one; they are
 * added through /business/category/editCategory.json.
 */
class PositionHandler extends Area {

    PositionHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getPositionCategory.json", this::list);
    }

    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String type = req.param("type");
        String groupId = req.param("groupId");
        if (type == null) return Reply.error(Reply.FAIL, "a position type is needed");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (type.equals(str(c, "type")) && !"d".equals(str(c, "status"))
                    && (str(c, "groupId") == null || str(c, "groupId").equals(groupId))) {
                out.add(c);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        return Reply.json(reply);
    }
}
