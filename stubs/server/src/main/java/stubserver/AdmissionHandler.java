// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Admission notices: the basic details of a person at a school (AdmissionUserResp {code, obj}),
 * made from the user's own record (name, mobile) and the school group it is asked for.
 */
class AdmissionHandler extends Area {

    AdmissionHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/admissionnotice/base/data", this::baseData);
    }

    /** schoolId, userId -> {code, obj {schoolId, userId, userName, mobile, department}}. */
    Reply baseData(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        JsonObject school = schoolId == null ? null : store.get("groups", schoolId);
        if (school == null) return Reply.error(Reply.FAIL, "no such school");
        JsonObject u = req.param("userId") == null ? null : store.get("users", req.param("userId"));
        if (u == null) return Reply.error(Reply.NOT_FOUND, "no such user");
        JsonObject obj = new JsonObject();
        obj.addProperty("schoolId", schoolId);
        obj.addProperty("userId", str(u, "id"));
        obj.addProperty("userName", str(u, "name"));
        obj.addProperty("mobile", str(u, "mobile"));
        obj.addProperty("department", str(school, "name"));
        JsonObject reply = Reply.okObject();
        reply.add("obj", obj);
        return Reply.json(reply);
    }
}
