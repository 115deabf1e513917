// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A group's CRM categories (GET /business/category/getCRMCategoryList.json?groupId=G): the live
 * categories of type 54 kept for G (/business/category/editCategory.json with groupId G and a
 * price) are its products. Reply CrmCategoryResp {categoryList: the categories, products:
 * [{id, name, price}]}.
 */
class CrmCategoryHandler extends Area {

    CrmCategoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getCRMCategoryList.json", this::list);
    }

    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        if (group == null) return Reply.error(Reply.FAIL, "groupId is needed");
        JsonArray categories = new JsonArray();
        JsonArray products = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (!"54".equals(str(c, "type")) || !group.equals(str(c, "groupId")) || "d".equals(str(c, "status"))) continue;
            categories.add(c);
            JsonObject p = new JsonObject();
            p.add("id", c.get("id"));
            p.addProperty("name", str(c, "name"));
            if (c.has("price")) p.add("price", c.get("price"));
            products.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categoryList", categories);
        reply.add("products", products);
        return Reply.json(reply);
    }
}
