// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The apps of a group as the app keeps them (request 320): the group's app relations (groupApps)
 * and the apps they name (apps), from the apps set for the group (/base/group/app/edit.json).
 */
class GroupAppHandler extends Area {

    GroupAppHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getGroupAppRelations.json", this::relations);
    }

    /** groupId (id or number), localTs -> GroupResp {ts, groupApps, apps}: what changed after localTs. */
    Reply relations(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        String asked = req.param("groupId");
        JsonObject group = groups.findGroup(asked);
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long since = req.longParam(0, "localTs");
        JsonArray relations = new JsonArray();
        JsonArray apps = new JsonArray();
        for (JsonObject a : store.list("groupApps")) {
            if (!str(group, "id").equals(str(a, "groupId")) || num(a, "ts", 0) <= since) continue;
            JsonObject r = a.deepCopy();
            // Kept under the group key the app asked with.
            r.addProperty("groupId", asked);
            if (str(r, "displayMode") == null) r.addProperty("displayMode", 1);
            relations.add(r);
            JsonObject app = new JsonObject();
            // One app a type, whichever groups hold it: the app keeps apps by id and joins them
            // to a group's relations by type, so an id per relation would list it once per group.
            // A type that is no number (an entry such as "__manager", the group chat) takes its
            // relation's id.
            String type = str(a, "type");
            app.addProperty("id", type.matches("\\d+") ? Long.parseLong(type) : num(a, "id", 0));
            app.addProperty("userId", str(user, "id"));
            for (String k : new String[]{"type", "name", "categoryName", "isShowInAbout", "status", "url", "logo"}) {
                if (a.has(k)) app.add(k, a.get(k));
            }
            apps.add(app);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", store.nextTs());
        reply.add("groupApps", relations);
        reply.add("apps", apps);
        return Reply.json(reply);
    }
}
