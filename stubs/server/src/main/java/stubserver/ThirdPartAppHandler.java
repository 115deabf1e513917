// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * An app's entry page: the app's detail (an app set for a group, by its type), and the user's
 * subscription to it, such as the grade picked for the everyday questions (kept as appSubscriptions,
 * one per user, app type and group).
 */
class ThirdPartAppHandler extends Area {

    ThirdPartAppHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/thirdpartapp/getAppDetail.json", this::detail);
        server.route("POST", "/business/thirdpartapp/subscribe.json", this::subscribe);
    }

    /** mId (the app's type) -> AppResp {code, app {id, name, appType, description}}. */
    Reply detail(Req req) {
        if (user(req) == null) return notSignedIn();
        String type = req.param("mId");
        for (JsonObject a : store.list("groupApps")) {
            if (type != null && type.equals(str(a, "type")) && !"d".equals(str(a, "status"))) {
                JsonObject app = new JsonObject();
                app.add("id", a.get("id"));
                app.addProperty("name", str(a, "name"));
                app.addProperty("appType", type);
                app.addProperty("description", str(a, "description"));
                JsonObject reply = Reply.okObject();
                reply.add("app", app);
                return Reply.json(reply);
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such app");
    }

    /** UseRecordReq {record {appType, groupId, extension, operateType}} -> {code}. */
    Reply subscribe(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("record") && body.get("record").isJsonObject() ? body.getAsJsonObject("record") : null;
        if (in == null || str(in, "appType") == null || str(in, "groupId") == null) {
            return Reply.error(Reply.FAIL, "an app type and a group are needed");
        }
        JsonObject group = new GroupHandler(server).findGroup(str(in, "groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        String key = str(user, "id") + ":" + str(in, "appType") + ":" + str(group, "id");
        JsonObject kept = in.deepCopy();
        kept.addProperty("userId", str(user, "id"));
        kept.addProperty("groupId", str(group, "id"));
        kept.addProperty("modifyTime", System.currentTimeMillis());
        store.put("appSubscriptions", key, kept);
        return Reply.ok();
    }
}
