// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Categories (CategoryResp.Category): typed lists that a group keeps, such as its leave types
 * (type 36). One edit call adds, renames or deletes (status "d"); the list call gives a type's
 * live categories of a group.
 */
class CategoryHandler extends Area {

    CategoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/category/editCategory.json", this::edit);
        server.route("GET", "/business/category/getCategoryList.json", this::list);
        server.route("GET", "/business/category/getCategoryNewList.json", this::list);
    }

    /** CategoryResp {categorys:[Category]}: a category without a known id is added. */
    Reply edit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("categorys");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no category given");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject c = store.get("categories", str(in, "id"));
            if (c == null) {
                String name = str(in, "name");
                if (name == null || name.trim().isEmpty()) {
                    return Reply.error(Reply.FAIL, "a category needs a name");
                }
                c = new JsonObject();
                c.addProperty("id", store.nextId());
                c.addProperty("status", "1");
                c.addProperty("createTime", now());
            }
            for (String k : in.keySet()) {
                if (!"id".equals(k) && !in.get(k).isJsonNull()) c.add(k, in.get(k));
            }
            c.addProperty("userId", str(user, "id"));
            store.put("categories", str(c, "id"), c);
            saved.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", saved);
        return Reply.json(reply);
    }

    /**
     * The live categories of a type changed since ts, of one group when groupId is given (lists
     * the school keeps for all its groups, and the platform's defaults such as the days of a
     * week, have no groupId).
     */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String type = req.param("type");
        String groupId = req.param("groupId");
        long since = req.longParam(0, "ts");
        long ts = since;
        // Types joined by "_" (a picker's sections, "41_43") give those categories with their options.
        List<String> types = type == null ? null : Arrays.asList(type.split("_"));
        // The platform's defaults (Store.defaults) come first, then the school's own.
        List<JsonObject> all = store.defaults("categories");
        all.addAll(store.list("categories"));
        List<String> sections = new ArrayList<String>();
        if (types != null && types.size() > 1) {
            for (JsonObject c : all) {
                if (types.contains(str(c, "type"))) sections.add(str(c, "id"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : all) {
            if ((type == null || types.contains(str(c, "type")) || sections.contains(str(c, "parentId"))) && !"d".equals(str(c, "status"))
                    && (groupId == null || str(c, "groupId") == null || groupId.equals(str(c, "groupId")))
                    && num(c, "ts", 0) >= since) {
                out.add(c);
                ts = Math.max(ts, num(c, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        reply.add("categories", out);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }
}
