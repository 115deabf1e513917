// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A periodical issue's record (report 135305, periodicalId): the storage (135301), donation
 * (135302) and scrap (135303) messages whose msgJson names the issue (name and periodicalNo),
 * one row each: what was done and by whom. Other reports pass on to the routes after it.
 */
class PeriodicalRecordHandler extends Area {

    private static final String[][] KINDS = {{"135301", "Stocked"}, {"135302", "Donated"}, {"135303", "Scrapped"}};

    private final GroupHandler groups;

    PeriodicalRecordHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getDetailTable.json", this::record);
    }

    /** ReportData {table:{columns [Record, By], datas [{columns}]}}. */
    Reply record(Req req) {
        if (!"135305".equals(req.param("reportType"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject issue = req.param("periodicalId") == null ? null : store.get("periodicalIssues", req.param("periodicalId"));
        if (issue == null) return Reply.error(Reply.NOT_FOUND, "no such issue");
        if (!groups.groupIdsOf(str(user, "id")).contains(str(issue, "schoolId"))) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : store.list("messages")) {
            String kind = kind(str(m, "type"));
            if (kind == null || !names(str(m, "msgJson"), issue)) continue;
            JsonArray cells = new JsonArray();
            cells.add(kind);
            cells.add(str(m, "fromUserName"));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonArray columns = new JsonArray();
        columns.add("Record");
        columns.add("By");
        JsonObject table = new JsonObject();
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    private static String kind(String type) {
        for (String[] k : KINDS) {
            if (k[0].equals(type)) return k[1];
        }
        return null;
    }

    /** Whether the message's periodical (an object, or a one-item list for storage) is the issue. */
    private boolean names(String msgJson, JsonObject issue) {
        if (msgJson == null) return false;
        JsonElement e;
        try {
            e = JsonParser.parseString(msgJson);
        } catch (RuntimeException bad) {
            return false;
        }
        if (e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
        if (!e.isJsonObject()) return false;
        JsonObject p = e.getAsJsonObject();
        return str(issue, "name").equals(str(p, "name")) && str(issue, "periodicalNo").equals(str(p, "periodicalNo"));
    }
}
