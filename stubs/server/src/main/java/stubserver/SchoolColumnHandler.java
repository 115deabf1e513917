// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A school's columns: the kept categories of type 138 (the column type the notice board asks
 * for), of one group when groupId is given; and a message recommended into one of them.
 */
class SchoolColumnHandler extends Area {

    static final String COLUMN_TYPE = "138";

    SchoolColumnHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getSchoolMyColumnCategory.json", this::columns);
        server.route("GET", "/business/category/getSchoolColumnCategory.json", this::columns);
        server.route("POST", "/rest/message/recommend.json", this::recommend);
    }

    /** CategoryResp {code, categorys, ts}: the live columns changed since ts. */
    Reply columns(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupId = req.param("groupId");
        long since = req.longParam(0, "ts");
        long ts = since;
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (COLUMN_TYPE.equals(str(c, "type")) && !"d".equals(str(c, "status"))
                    && (groupId == null || str(c, "groupId") == null || groupId.equals(str(c, "groupId")))
                    && num(c, "ts", 0) >= since) {
                out.add(c);
                ts = Math.max(ts, num(c, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", out);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }

    /** Message {id, recommend, categoryId}: the message keeps its recommendation and column. */
    Reply recommend(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject message = store.get("messages", str(in, "id"));
        if (message == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonObject column = store.get("categories", str(in, "categoryId"));
        if (column == null || !COLUMN_TYPE.equals(str(column, "type")) || "d".equals(str(column, "status"))) {
            return Reply.error(Reply.NOT_FOUND, "no such column");
        }
        message.addProperty("recommend", str(in, "recommend"));
        message.addProperty("categoryId", str(column, "id"));
        message.addProperty("recommendUserId", str(user, "id"));
        store.put("messages", str(message, "id"), message);
        return Reply.ok();
    }
}
