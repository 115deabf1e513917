// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Approval forms of a group (CategoryServer.addApprovalForm / getApprovalForm): a form is a
 * Category with its fields (approveProjects) and its default handlers (approveFromPersons).
 */
class ApprovalHandler extends Area {

    private final GroupHandler groups;

    ApprovalHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/category/addApprovalForm.json", this::addForm);
        server.route("GET", "/business/category/getApprovalForm.json", this::forms);
        server.route("POST", "/business/message/update", this::review);
    }

    /**
     * MessagePair {message:{msgId, approveStatus (4 agree, 5 disagree, 8/10 executed), content,
     * medias}}: a group member's review of an approval. The message takes the status and keeps
     * each review in approveRecords; MessageListResp {messages:[the approval]}.
     */
    Reply review(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        if (in == null || str(in, "approveStatus") == null) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", str(in, "msgId") != null ? str(in, "msgId") : String.valueOf(str(in, "id")));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject record = new JsonObject();
        record.addProperty("userId", str(user, "id"));
        record.addProperty("userName", str(user, "name"));
        record.addProperty("status", str(in, "approveStatus"));
        if (str(in, "content") != null) record.addProperty("content", str(in, "content"));
        if (in.has("medias")) record.add("medias", in.get("medias"));
        record.addProperty("createTime", System.currentTimeMillis());
        JsonArray records = m.has("approveRecords") ? m.getAsJsonArray("approveRecords") : new JsonArray();
        records.add(record);
        m.add("approveRecords", records);
        m.addProperty("approveStatus", str(in, "approveStatus"));
        // The reviewer's place among the approval's people takes the review's status, and the
        // approval's remark tells the result, as its card shows it.
        if (m.has("toUsers") && m.get("toUsers").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("toUsers")) {
                if (e.isJsonObject() && str(user, "id").equals(str(e.getAsJsonObject(), "userId"))
                        && "to".equals(str(e.getAsJsonObject(), "type"))) {
                    e.getAsJsonObject().addProperty("status", str(in, "approveStatus"));
                }
            }
        }
        // An approval with an executor is the executor's to carry out (status 4) once each approver has agreed.
        if ("4".equals(str(in, "approveStatus")) && m.has("toUsers") && m.get("toUsers").isJsonArray()) {
            boolean executor = false, agreed = true;
            for (JsonElement e : m.getAsJsonArray("toUsers")) {
                if (!e.isJsonObject()) continue;
                if ("executor".equals(str(e.getAsJsonObject(), "type"))) executor = true;
                if ("to".equals(str(e.getAsJsonObject(), "type")) && !"4".equals(str(e.getAsJsonObject(), "status"))) agreed = false;
            }
            if (executor && agreed) m.addProperty("status", "4");
        }
        String result = "4".equals(str(in, "approveStatus")) ? "approved" : "5".equals(str(in, "approveStatus"))
                ? "refused" : "8".equals(str(in, "approveStatus")) ? "executed" : "reviewed";
        m.addProperty("remark", str(user, "name") + " " + result
                + (str(in, "content") == null || str(in, "content").trim().isEmpty() ? "" : ": " + str(in, "content")));
        // An authorization (1266), sent to its one approver, takes the review's status, which its card reads.
        if ("1266".equals(str(m, "type"))) m.addProperty("status", str(in, "approveStatus"));
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        // A lesson change (1234) keeps its approvers' verdict with its changes.
        if ("1234".equals(str(m, "type"))) new CourseSwapHandler(server).judge(m);
        JsonObject reply = Reply.okObject();
        JsonArray messages = new JsonArray();
        messages.add(m);
        reply.add("messages", messages);
        return Reply.json(reply);
    }

    /** CategoryResp {approveFrom} or {approveFroms}: a form with a known id is replaced. */
    Reply addForm(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject body = req.jsonObject();
        List<JsonObject> in = new ArrayList<JsonObject>();
        if (body.has("approveFrom") && body.get("approveFrom").isJsonObject()) {
            in.add(body.getAsJsonObject("approveFrom"));
        }
        if (body.has("approveFroms") && body.get("approveFroms").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("approveFroms")) in.add(e.getAsJsonObject());
        }
        if (in.isEmpty()) return Reply.error(Reply.FAIL, "no form given");
        for (JsonObject form : in) {
            String name = str(form, "name");
            if (name == null || name.trim().isEmpty()) return Reply.error(Reply.FAIL, "a form needs a name");
            JsonObject f = form.deepCopy();
            if (str(f, "id") == null || store.get("approvalForms", str(f, "id")) == null) {
                f.addProperty("id", store.nextId());
            }
            f.addProperty("groupId", str(group, "id"));
            f.addProperty("createTime", now());
            store.put("approvalForms", str(f, "id"), f);
        }
        return Reply.ok();
    }

    /** CategoryResp {approveFroms}: the forms of the group, oldest first. */
    Reply forms(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray forms = new JsonArray();
        for (JsonObject f : store.list("approvalForms")) {
            if (str(group, "id").equals(str(f, "groupId"))) forms.add(f);
        }
        JsonObject reply = Reply.okObject();
        reply.add("approveFroms", forms);
        return Reply.json(reply);
    }
}
