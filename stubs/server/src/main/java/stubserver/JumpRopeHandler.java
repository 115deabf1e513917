// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Jumping-rope results of a message (table "jumpRopeResults": msgId, userId, userName, avatar,
 * createDate and the counts jumpCount, calorie, speed, as the rope's records give them), ranked
 * for the message's report: one tab per count, each ranking the results by that count.
 */
class JumpRopeHandler extends Area {

    /** The counts a result is ranked by, with their tab names. */
    private static final String[][] COUNTS = {{"jumpCount", "Jumps"}, {"speed", "Speed"}, {"calorie", "Calories"}};

    JumpRopeHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getRankTab.json", this::tabs);
        server.route("GET", "/business/summary/getBookTableDetails.json", this::rank);
    }

    /** ReportTemplate {tabs:[{name, params:{msgId, queryType}}]}. */
    Reply tabs(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonArray tabs = new JsonArray();
        for (String[] count : COUNTS) {
            JsonObject params = new JsonObject();
            params.addProperty("msgId", req.param("msgId"));
            params.addProperty("queryType", count[0]);
            JsonObject tab = new JsonObject();
            tab.addProperty("name", count[1]);
            tab.add("params", params);
            tabs.add(tab);
        }
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    /** ReportTemplate {table:{datas:[{columns:[rank, avatar, name, count], params:{userId, endDate}}]}}. */
    Reply rank(Req req) {
        if (user(req) == null) return notSignedIn();
        final String count = req.param("queryType");
        String msgId = req.param("msgId");
        if (count == null) return Reply.error(Reply.FAIL, "no queryType");
        List<JsonObject> results = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("jumpRopeResults")) {
            if (msgId != null && msgId.equals(str(r, "msgId"))) results.add(r);
        }
        Collections.sort(results, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(num(b, count, 0), num(a, count, 0));
            }
        });
        JsonArray rows = new JsonArray();
        int rank = 0;
        long last = Long.MIN_VALUE;
        for (int i = 0; i < results.size(); i++) {
            JsonObject r = results.get(i);
            // Equal counts share a rank.
            if (num(r, count, 0) != last) rank = i + 1;
            last = num(r, count, 0);
            JsonArray columns = new JsonArray();
            columns.add(String.valueOf(rank));
            columns.add(str(r, "avatar"));
            columns.add(str(r, "userName"));
            columns.add(String.valueOf(last));
            JsonObject params = new JsonObject();
            params.addProperty("userId", str(r, "userId"));
            params.addProperty("endDate", str(r, "createDate"));
            JsonObject row = new JsonObject();
            row.add("columns", columns);
            row.add("params", params);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
