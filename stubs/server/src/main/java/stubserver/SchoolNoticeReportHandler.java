// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The read report of a school notice (1016) as its page asks for it: recordType 1016, type (the
 * group), msgId; a row for each member of the notice's group and whether they read it (the sender
 * has); a member who signed it has the signature named in the row (params.signedId), which
 * /base/signed/query gives.
 */
class SchoolNoticeReportHandler extends Area {

    SchoolNoticeReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::report);
        server.route("GET", "/base/signed/query", this::signature);
    }

    /** ReportData {code, table{title, columns [Name, Read], datas}}; other reports pass on. */
    Reply report(Req req) {
        if (!"1016".equals(req.param("recordType")) || req.param("msgId") == null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null || !"1016".equals(str(m, "type"))) return Reply.error(Reply.NOT_FOUND, "no such notice");
        GroupHandler groups = new GroupHandler(server);
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject readers = store.get("readers", str(m, "id"));
        JsonArray readerIds = readers != null ? readers.getAsJsonArray("userIds") : new JsonArray();
        JsonArray rows = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (!str(m, "groupId").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            boolean read = str(r, "userId").equals(str(m, "fromUserId")) || readerIds.contains(r.get("userId"));
            JsonArray cells = new JsonArray();
            cells.add(str(r, "name"));
            cells.add(read ? "Read" : "Unread");
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            JsonObject sign = sign(str(m, "id"), str(r, "userId"));
            if (sign != null) {
                JsonObject params = new JsonObject();
                params.addProperty("signedId", str(sign, "id"));
                row.add("params", params);
            }
            rows.add(row);
        }
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add("Read");
        JsonObject table = new JsonObject();
        table.addProperty("title", str(m, "title"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** The member's signature of the notice (kept in signs by the sign page), or null. */
    private JsonObject sign(String msgId, String userId) {
        for (JsonObject s : store.list("signs")) {
            if (msgId.equals(str(s, "msgId")) && userId.equals(str(s, "userId"))) return s;
        }
        return null;
    }

    /** SignDataResp {code, sign:{msgId, userId, groupId, signFileId}}: the signature a row of the report names (signedId). */
    Reply signature(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject sign = req.param("signedId") != null ? store.get("signs", req.param("signedId")) : null;
        if (sign == null) return Reply.error(Reply.NOT_FOUND, "no such signature");
        JsonObject m = store.get("messages", str(sign, "msgId"));
        GroupHandler groups = new GroupHandler(server);
        if (m == null || !groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject reply = Reply.okObject();
        reply.add("sign", sign);
        return Reply.json(reply);
    }
}
