// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Assets: the school's asset types ("assetTypes": each with id, name, parentName and type "1"
 * fixed or "2" consumable), as kept by the school's administration (its depot managers are the
 * assets app's managers, AppManagerHandler).
 */
class AssetsHandler extends Area {

    AssetsHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/queryAssemanageTypeList.json", this::types);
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
