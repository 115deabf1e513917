// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Documents that go through approval: a group's document types (categories of type 1248) with
 * each type's default approvers (ApprovalResp2 {items:[{id, name, sort, users}]}). Setting a
 * type's approvers replaces the ones it had. A document (a message of type 1248) lists its
 * approvers and the members it is shown to, and takes more reviewers.
 */
class DocumentHandler extends Area {

    DocumentHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/document/list/item/{schoolId}", this::types);
        server.route("POST", "/business/document/add/user", this::setApprovers);
        server.route("GET", "/business/document/getUsers/{msgId}", this::people);
        server.route("POST", "/business/document/add/LookuUser", this::addReviewers);
    }

    /**
     * A document's people: ApprovalResp2 {approvers (its toUsers, in their approval order), persons
     * (the members it was shown to, its msgJson list, and the reviewers added since)}.
     */
    Reply people(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject m = store.get("messages", req.pathVars.get("msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        JsonArray approvers = new JsonArray();
        if (m.has("toUsers") && m.get("toUsers").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("toUsers")) {
                JsonObject to = e.getAsJsonObject();
                JsonObject a = new JsonObject();
                a.addProperty("userId", str(to, "userId"));
                a.addProperty("name", str(to, "name"));
                a.addProperty("approveOrder", num(to, "sort", 1));
                approvers.add(a);
            }
        }
        JsonArray persons = new JsonArray();
        String shown = str(m, "msgJson");
        if (shown != null && shown.trim().startsWith("[")) {
            persons.addAll(com.google.gson.JsonParser.parseString(shown).getAsJsonArray());
        }
        if (m.has("reviewers")) persons.addAll(m.getAsJsonArray("reviewers"));
        JsonObject reply = Reply.okObject();
        reply.add("approvers", approvers);
        reply.add("persons", persons);
        return Reply.json(reply);
    }

    /** ApprovalResp2 {msgId, msgJson "[{groupId, userId}]"}: members added as the document's reviewers. */
    Reply addReviewers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject m = store.get("messages", str(body, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        String refs = str(body, "msgJson");
        if (refs == null) return Reply.error(Reply.FAIL, "no reviewer given");
        JsonArray reviewers = m.has("reviewers") ? m.getAsJsonArray("reviewers") : new JsonArray();
        for (JsonElement e : com.google.gson.JsonParser.parseString(refs).getAsJsonArray()) {
            JsonObject person = store.get("users", str(e.getAsJsonObject(), "userId"));
            if (person == null) return Reply.error(Reply.NOT_FOUND, "no such user");
            JsonObject r = new JsonObject();
            r.addProperty("userId", str(person, "id"));
            r.addProperty("groupId", str(e.getAsJsonObject(), "groupId"));
            r.addProperty("name", str(person, "name"));
            reviewers.add(r);
        }
        m.add("reviewers", reviewers);
        store.put("messages", str(m, "id"), m);
        return Reply.ok();
    }

    /** groupId (the group's number) -> the group's live document types, each with its approvers. */
    Reply types(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        JsonArray items = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (!"1248".equals(str(c, "type")) || "d".equals(str(c, "status"))
                    || !(group == null || str(c, "groupId") == null || group.equals(str(c, "groupId")))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", num(c, "id", 0));
            item.addProperty("name", str(c, "name"));
            item.addProperty("sort", num(c, "sort", 0));
            JsonArray users = new JsonArray();
            for (JsonObject u : store.list("documentApprovers")) {
                if (str(c, "id").equals(str(u, "categoryId"))) users.add(u);
            }
            item.add("users", users);
            items.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("items", items);
        return Reply.json(reply);
    }

    /** ApprovalItem {users:[GroupRelationInfo with categoryId]}: the types' approvers, replaced. */
    Reply setApprovers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("users");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no approver given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            String category = str(e.getAsJsonObject(), "categoryId");
            if (category == null || store.get("categories", category) == null) {
                return Reply.error(Reply.NOT_FOUND, "no such document type");
            }
            for (JsonObject old : store.list("documentApprovers")) {
                if (category.equals(str(old, "categoryId"))) store.remove("documentApprovers", str(old, "id"));
            }
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            u.addProperty("id", store.nextId());
            store.put("documentApprovers", str(u, "id"), u);
        }
        return Reply.ok();
    }
}
