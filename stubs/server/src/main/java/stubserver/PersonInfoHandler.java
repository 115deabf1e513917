// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A class member's own fields changed by a member of the class: the member's name in the group and
 * the member's metadata (student number and such, one value per metaType) kept on the relation.
 */
class PersonInfoHandler extends Area {
    private final GroupHandler groups;

    PersonInfoHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/classmanage/modifyUserInfos.json", this::modify);
    }

    /** ClassMembersRequest {persons:[UserProfile {id (relation), groupId, name, metaDatas:[{userId, obj, metaType}]}]}. */
    Reply modify(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("persons");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no person given");
        }
        JsonArray relations = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject r = store.get("relations", str(in, "id"));
            if (r == null || "d".equals(str(r, "status"))) return Reply.error(Reply.NOT_FOUND, "no such member");
            if (!groups.isMember(groups.findGroup(str(r, "groupId")), user)) {
                return Reply.error(Reply.FORBIDDEN, "not a member of this group");
            }
            if (str(in, "name") != null) r.addProperty("name", str(in, "name"));
            JsonElement metas = in.get("metaDatas");
            if (metas != null && metas.isJsonArray()) {
                JsonArray kept = r.has("metaDatas") ? r.getAsJsonArray("metaDatas") : new JsonArray();
                for (JsonElement m : metas.getAsJsonArray()) {
                    String type = str(m.getAsJsonObject(), "metaType");
                    for (int i = kept.size() - 1; i >= 0; i--) {
                        if (type != null && type.equals(str(kept.get(i).getAsJsonObject(), "metaType"))) kept.remove(i);
                    }
                    kept.add(m);
                }
                r.add("metaDatas", kept);
            }
            r.addProperty("ts", store.nextTs());
            store.put("relations", str(r, "id"), r);
            relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        return Reply.json(reply);
    }
}
