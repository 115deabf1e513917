// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * One level of a category tree (CategoryResp.Category with parentId): the subjects of a grade,
 * the versions of a subject, as the course pickers drill down through them.
 */
class CategoryLevelHandler extends Area {

    CategoryLevelHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getCategoryListByParentId.json", this::children);
    }

    /** The live children of parentId (of type when given) changed since ts. */
    Reply children(Req req) {
        if (user(req) == null) return notSignedIn();
        String parentId = req.param("parentId");
        String type = req.param("type");
        long since = req.longParam(0, "ts");
        long ts = since;
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (parentId != null && parentId.equals(str(c, "parentId"))
                    && (type == null || type.equals(str(c, "type"))) && !"d".equals(str(c, "status"))
                    && num(c, "ts", 0) >= since) {
                out.add(c);
                ts = Math.max(ts, num(c, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("categories", out);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }
}
