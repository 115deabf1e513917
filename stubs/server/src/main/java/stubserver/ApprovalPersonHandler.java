// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The default handlers of a group's approval form (CategoryServer.addApprovalPerson): the people
 * the pick screen confirms replace the form's approveFromPersons, as getApprovalForm lists them.
 */
class ApprovalPersonHandler extends Area {

    private final GroupHandler groups;

    ApprovalPersonHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/category/addApprovalPerson.json", this::addPersons);
    }

    /** groupId (id or number); CategoryResp {approveFrom:{id, approveFromPersons}} -> CategoryResp {approveFrom}. */
    Reply addPersons(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonElement in = req.jsonObject().get("approveFrom");
        if (in == null || !in.isJsonObject()) return Reply.error(Reply.FAIL, "no form given");
        JsonObject form = store.get("approvalForms", str(in.getAsJsonObject(), "id"));
        if (form == null || !str(group, "id").equals(str(form, "groupId"))) {
            return Reply.error(Reply.NOT_FOUND, "no such form in this group");
        }
        JsonElement people = in.getAsJsonObject().get("approveFromPersons");
        JsonArray kept = new JsonArray();
        if (people != null && people.isJsonArray()) {
            for (JsonElement e : people.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "userId") == null) return Reply.error(Reply.FAIL, "a handler needs a user");
                JsonObject u = store.get("users", str(p, "userId"));
                if (u == null) return Reply.error(Reply.NOT_FOUND, "no such user");
                if (str(p, "name") == null) p.addProperty("name", str(u, "name"));
                kept.add(p);
            }
        }
        form.add("approveFromPersons", kept);
        store.put("approvalForms", str(form, "id"), form);
        JsonObject reply = Reply.okObject();
        reply.add("approveFrom", form);
        return Reply.json(reply);
    }
}
