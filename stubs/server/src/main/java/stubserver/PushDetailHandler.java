// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * The detail of a pushed message (admission notices 1354, clothing 1355, freshmen 1360) as its
 * staff see it: report type = the message's type, msgId; a row for each member of its group and
 * whether they read it (the sender has).
 */
class PushDetailHandler extends Area {

    private static final List<String> TYPES = Arrays.asList("1354", "1355", "1360");

    PushDetailHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::detail);
    }

    /** ReportData {code, table{title, columns [Name, Read], datas}}; other report types pass on. */
    Reply detail(Req req) {
        if (!TYPES.contains(req.param("type"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null || !req.param("type").equals(str(m, "type"))) return Reply.error(Reply.NOT_FOUND, "no such message");
        GroupHandler groups = new GroupHandler(server);
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject readers = store.get("readers", str(m, "id"));
        JsonArray readerIds = readers != null ? readers.getAsJsonArray("userIds") : new JsonArray();
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add("Read");
        JsonArray rows = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (!str(m, "groupId").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            boolean read = str(r, "userId").equals(str(m, "fromUserId"));
            for (JsonElement e : readerIds) {
                if (e.getAsString().equals(str(r, "userId"))) read = true;
            }
            JsonArray cells = new JsonArray();
            cells.add(str(r, "name"));
            cells.add(read ? "Yes" : "No");
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(m, "title"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
