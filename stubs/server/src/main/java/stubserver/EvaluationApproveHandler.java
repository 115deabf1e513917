// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * An evaluation report's approvals (requests 10504 and 10510): each approver's last result on a
 * report (1 passed, 2 not), kept with the approver's name and avatar, and listed by report.
 */
class EvaluationApproveHandler extends Area {

    EvaluationApproveHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/summary/approveTable.json", this::approve);
        server.route("GET", "/business/summary/getApproveList.json", this::list);
    }

    /** id (the group), ApproveRecord {record {reportId, approveResult}} -> ApproveRecord {code, record}. */
    Reply approve(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject record = in.has("record") && in.get("record").isJsonObject() ? in.getAsJsonObject("record") : null;
        String reportId = record == null ? null : str(record, "reportId");
        long result = record == null ? 0 : num(record, "approveResult", 0);
        if (reportId == null || (result != 1 && result != 2)) {
            return Reply.error(Reply.FAIL, "a report and a result (1 or 2) are needed");
        }
        JsonObject kept = new JsonObject();
        String key = reportId + "/" + str(user, "id");
        JsonObject old = store.get("evaluationApprovals", key);
        kept.addProperty("id", old == null ? store.nextId() : num(old, "id", 0));
        kept.addProperty("reportId", reportId);
        kept.addProperty("groupId", req.param("id"));
        kept.addProperty("approveResult", result);
        kept.addProperty("userId", str(user, "id"));
        kept.addProperty("userName", str(user, "name"));
        kept.addProperty("userAvatar", str(user, "avatar"));
        kept.addProperty("createTime", now());
        store.put("evaluationApprovals", key, kept);
        JsonObject reply = Reply.okObject();
        reply.add("record", kept);
        return Reply.json(reply);
    }

    /** recordType (the report's id) -> ApproveRecord {code, records [its approvals]}. */
    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String reportId = req.param("recordType");
        JsonArray records = new JsonArray();
        for (JsonObject r : store.list("evaluationApprovals")) {
            if (reportId != null && reportId.equals(str(r, "reportId"))) records.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("records", records);
        return Reply.json(reply);
    }
}
