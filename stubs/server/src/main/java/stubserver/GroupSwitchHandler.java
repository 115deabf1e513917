// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A group's app switches (request 284): each relation sent by its id gets its new display mode
 * (1 on, 2 off) and sort; the stored group apps (GroupAppHandler) show the change.
 */
class GroupSwitchHandler extends Area {

    GroupSwitchHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/editGroupApp.json", this::edit);
    }

    /** GroupResp {appRelations:[{id, displayMode, groupId, sort}]} -> GroupResp {code, groupApps}. */
    Reply edit(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("appRelations");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no app given");
        }
        GroupHandler groups = new GroupHandler(server);
        JsonArray saved = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject app = str(in, "id") == null ? null : store.get("groupApps", str(in, "id"));
            if (app == null) return Reply.error(Reply.NOT_FOUND, "no such app of the group");
            JsonObject group = groups.findGroup(str(app, "groupId"));
            if (group == null || !groups.isMember(group, user)) {
                return Reply.error(Reply.FORBIDDEN, "not a member of this group");
            }
            for (String k : new String[]{"displayMode", "sort"}) {
                if (in.has(k) && !in.get(k).isJsonNull()) app.add(k, in.get(k));
            }
            app.addProperty("ts", store.nextTs());
            store.put("groupApps", str(app, "id"), app);
            saved.add(app);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groupApps", saved);
        return Reply.json(reply);
    }
}
