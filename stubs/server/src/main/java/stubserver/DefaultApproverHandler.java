// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The default people of an approval or work order category in a group (ApprovalResp): type 1
 * the people it goes to, type 2 its executors. An audit call adds (status "1") or removes
 * (status "d") them; the details call lists them.
 */
class DefaultApproverHandler extends Area {

    DefaultApproverHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/approve/treatDetails.json", this::details);
        server.route("POST", "/business/approve/audit.json", this::audit);
    }

    /** ApprovalResp {treatDefaults:[{id: categoryId, toUsers, executorUsers}]} of a group's category. */
    Reply details(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.param("groupId");
        String categoryId = req.param("categoryId");
        JsonArray to = new JsonArray();
        JsonArray executors = new JsonArray();
        for (JsonObject a : store.list("defaultApprovers")) {
            if ((group == null || group.equals(str(a, "groupNumber"))) && (categoryId == null || categoryId.equals(str(a, "categoryId")))) {
                ("2".equals(str(a, "value")) ? executors : to).add(a);
            }
        }
        JsonObject person = new JsonObject();
        person.addProperty("id", categoryId);
        person.add("toUsers", to);
        person.add("executorUsers", executors);
        JsonArray defaults = new JsonArray();
        defaults.add(person);
        JsonObject reply = Reply.okObject();
        reply.add("treatDefaults", defaults);
        return Reply.json(reply);
    }

    /** ApprovalResp {metaDatas:[{id, userId, categoryId, groupNumber, key, value (type), status}]}. */
    Reply audit(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("metaDatas");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no person given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if ("d".equals(str(in, "status"))) {
                store.remove("defaultApprovers", str(in, "id"));
                continue;
            }
            JsonObject person = store.get("users", str(in, "userId"));
            if (person == null) {
                return Reply.error(Reply.NOT_FOUND, "no such user");
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", store.nextId());
            for (String k : in.keySet()) {
                if (!"id".equals(k) && !in.get(k).isJsonNull()) a.add(k, in.get(k));
            }
            a.addProperty("name", str(person, "name"));
            a.addProperty("createTime", now());
            store.put("defaultApprovers", str(a, "id"), a);
        }
        return Reply.ok();
    }
}
