// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A school's app center: the apps that the school's own systems offer it (POST /stub/schoolApps:
 * schoolId, name, title, remark), listed for the school (GET /business/group/getSchoolAppList.json
 * ?groupId=schoolId: GroupResp {apps:[{id, name, title, remark, isOpen}]}) and opened or closed one
 * at a time (GET /business/group/setSchoolApp.json?schoolId&appType=the app's id&isDelete: 0 opens,
 * 1 closes).
 */
class SchoolAppHandler extends Area {

    SchoolAppHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/schoolApps", this::keep);
        server.route("GET", "/business/group/getSchoolAppList.json", this::list);
        server.route("GET", "/business/group/setSchoolApp.json", this::set);
    }

    Reply keep(Req req) {
        JsonObject in = req.jsonObject();
        if (str(in, "schoolId") == null || str(in, "name") == null) return Reply.error(Reply.FAIL, "schoolId and name are needed");
        long id = store.nextId();
        JsonObject app = in.deepCopy();
        app.addProperty("id", id);
        app.addProperty("isOpen", 0);
        store.put("schoolApps", String.valueOf(id), app);
        return Reply.ok();
    }

    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.param("groupId");
        JsonArray apps = new JsonArray();
        for (JsonObject a : store.list("schoolApps")) {
            if (school != null && school.equals(str(a, "schoolId"))) apps.add(a);
        }
        JsonObject reply = Reply.okObject();
        reply.add("apps", apps);
        return Reply.json(reply);
    }

    Reply set(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject app = req.param("appType") == null ? null : store.get("schoolApps", req.param("appType"));
        if (app == null || !str(app, "schoolId").equals(req.param("schoolId"))) return Reply.error(Reply.NOT_FOUND, "no such app in this school");
        app.addProperty("isOpen", "0".equals(req.param("isDelete")) ? 1 : 0);
        store.put("schoolApps", str(app, "id"), app);
        return Reply.ok();
    }
}
