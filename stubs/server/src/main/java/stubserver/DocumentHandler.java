package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Documents that go through approval: a group's document types (categories of type 1248) with
 * each type's default approvers (ApprovalResp2 {items:[{id, name, sort, users}]}). Setting a
 * type's approvers replaces the ones it had.
 */
class DocumentHandler extends Area {

    DocumentHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/document/list/item/{schoolId}", this::types);
        server.route("POST", "/business/document/add/user", this::setApprovers);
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
