// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Assets: the school's asset types ("assetTypes": each with id, name, parentName and type "1"
 * fixed or "2" consumable) and its depot managers ("depotManagers": groupId, userId, name), as
 * kept by the school's administration.
 */
class AssetsHandler extends Area {

    AssetsHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryAssemanageTypeList.json", this::types);
        server.route("GET", "/business/group/queryDepotManages.json", this::depotManagers);
    }

    /** GroupResp {depotManages}: the depot managers of the group (id or number) or of its school. */
    Reply depotManagers(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray managers = new JsonArray();
        for (JsonObject m : store.list("depotManagers")) {
            String of = str(m, "groupId");
            if (of != null && (of.equals(str(group, "id")) || of.equals(str(group, "parentId")))) managers.add(m);
        }
        JsonObject reply = Reply.okObject();
        reply.add("depotManages", managers);
        return Reply.json(reply);
    }

    /** CategoryResp {assetManageTypes}: the types of the asked kind, or all. */
    Reply types(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String type = req.param("type");
        JsonArray types = new JsonArray();
        for (JsonObject t : store.list("assetTypes")) {
            if (type == null || type.equals(str(t, "type"))) types.add(t);
        }
        JsonObject reply = Reply.okObject();
        reply.add("assetManageTypes", types);
        return Reply.json(reply);
    }
}
