package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The school's category lists ("categories": each with id, name, value, a list "type" such as
 * "198" for the days of a week or "252" for the asset app's entries, and "ts"), as kept by the
 * school's administration. A list is read by type, changed after ts.
 */
class CategoryHandler extends Area {

    CategoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getCategoryNewList.json", this::list);
    }

    /** CategoryResp {categorys, ts}: the categories of the asked type, in the order kept. */
    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String type = req.param("type");
        long since = req.longParam(0, "ts");
        JsonArray found = new JsonArray();
        long ts = since;
        for (JsonObject c : store.list("categories")) {
            if ((type == null || type.equals(str(c, "type"))) && num(c, "ts", 0) >= since) {
                found.add(c);
                ts = Math.max(ts, num(c, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", found);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }
}
