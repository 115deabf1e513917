// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Appeals against a message: an evaluation (1005, kept in "evaluationAppeals") or a critical event
 * (1190, kept in "criticalEventAppeals"), each sent as AppealReq {appeal} by the appealing member
 * and approved by a reviewer, who names it by its id or, without one, by its message.
 */
class AppealHandler extends Area {

    AppealHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/evaluation/appeal.json", req -> appeal(req, "evaluationAppeals"));
        server.route("POST", "/business/criticalEvents/appeal.json", req -> appeal(req, "criticalEventAppeals"));
        server.route("POST", "/business/evaluation/appeal/approve.json", req -> approve(req, "evaluationAppeals"));
        server.route("POST", "/business/criticalEvents/appeal/approve", req -> approve(req, "criticalEventAppeals"));
    }

    /** AppealReq {appeal:{msgId, studentId, content or appealContent}}: {code}. */
    Reply appeal(Req req, String table) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("appeal");
        String msgId = str(in, "msgId");
        if (msgId == null || msgId.isEmpty()) return Reply.error(Reply.FAIL, "no message appealed");
        String content = str(in, "content") != null ? str(in, "content") : str(in, "appealContent");
        JsonObject appeal = new JsonObject();
        long id = store.nextId();
        appeal.addProperty("id", String.valueOf(id));
        appeal.addProperty("msgId", msgId);
        appeal.addProperty("userId", str(user, "id"));
        appeal.addProperty("studentId", str(in, "studentId"));
        appeal.addProperty("content", content);
        appeal.addProperty("createTime", now());
        store.put(table, String.valueOf(id), appeal);
        return Reply.ok();
    }

    /** AppealReq {appeal:{id or msgId, status, replyId, approverContent}}: {code}. */
    Reply approve(Req req, String table) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("appeal");
        JsonObject appeal = null;
        if (str(in, "id") != null) {
            appeal = store.get(table, str(in, "id"));
        } else {
            for (JsonObject a : store.list(table)) {
                if (a.get("msgId").getAsString().equals(str(in, "msgId"))) appeal = a;
            }
        }
        if (appeal == null) return Reply.error(Reply.NOT_FOUND, "no such appeal");
        appeal.addProperty("status", str(in, "status"));
        appeal.addProperty("approverId", str(user, "id"));
        appeal.addProperty("approverContent", str(in, "approverContent"));
        appeal.addProperty("replyId", str(in, "replyId"));
        store.put(table, str(appeal, "id"), appeal);
        return Reply.ok();
    }
}
