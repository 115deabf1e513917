// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The default handlers of a CRM work order type (ApprovalMetaData, metaType
 * m_group_audit_default_type): a handler is kept under the group number (extension) and the
 * type's category (obj); status "d" drops it. The reply gives back what was kept, with the names.
 */
class CrmWorkOrderHandler extends Area {

    CrmWorkOrderHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/workorder/add/audit.json", this::editAudit);
        server.route("GET", "/business/workorder/treatDetails.json", this::types);
    }

    /**
     * groupId (the group's number) -> ApprovalResp {treatDefaults:[{categoryId, name, toUsers}]}:
     * the group's work types (categories of type "work_type", as a work dynamic's), each with the
     * default handlers kept for it; with a categoryId, that type's principals (DefaultApproverHandler).
     */
    Reply types(Req req) {
        if (user(req) == null) return notSignedIn();
        // With a categoryId the same path asks that type's principals (the default approvers page).
        if (req.param("categoryId") != null) return new DefaultApproverHandler(server).details(req);
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray types = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            JsonObject owner = new GroupHandler(server).findGroup(str(c, "groupId"));
            if (!"work_type".equals(str(c, "type")) || "d".equals(str(c, "status"))
                    || owner == null || !str(owner, "id").equals(str(group, "id"))) continue;
            JsonArray to = new JsonArray();
            for (JsonObject a : store.list("workOrderAudits")) {
                if (str(group, "number").equals(str(a, "extension")) && str(c, "id").equals(str(a, "obj"))
                        && !"d".equals(str(a, "status"))) to.add(a);
            }
            JsonObject type = new JsonObject();
            type.addProperty("categoryId", num(c, "id", 0));
            type.addProperty("name", str(c, "name"));
            type.add("toUsers", to);
            types.add(type);
        }
        JsonObject reply = Reply.okObject();
        reply.add("treatDefaults", types);
        return Reply.json(reply);
    }

    /** ApprovalMetaResp {metaDatas} in, ApprovalResp {metaDatas} out. */
    Reply editAudit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        if (!in.has("metaDatas") || !in.get("metaDatas").isJsonArray() || in.getAsJsonArray("metaDatas").size() == 0) {
            return Reply.error(Reply.FAIL, "no handler given");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("metaDatas")) {
            JsonObject m = e.getAsJsonObject();
            String userId = str(m, "userId");
            JsonObject person = userId == null ? null : store.get("users", userId);
            if (person == null) return Reply.error(Reply.NOT_FOUND, "no such user");
            String key = str(m, "extension") + "/" + str(m, "obj") + "/" + userId;
            JsonObject kept = store.get("workOrderAudits", key);
            if (kept == null) {
                kept = m.deepCopy();
                kept.addProperty("id", store.nextId());
                kept.addProperty("createTime", now());
            } else {
                for (String k : m.keySet()) {
                    if (!"id".equals(k) && !m.get(k).isJsonNull()) kept.add(k, m.get(k));
                }
            }
            kept.addProperty("name", str(person, "name"));
            kept.addProperty("modifyTime", now());
            store.put("workOrderAudits", key, kept);
            out.add(kept);
        }
        JsonObject reply = Reply.okObject();
        reply.add("metaDatas", out);
        return Reply.json(reply);
    }
}
