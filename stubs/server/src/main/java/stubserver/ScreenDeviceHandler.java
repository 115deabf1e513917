// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * A school's virtual screens (table "vscreens") as a scanned screen names them: the device by the
 * client id its code shows (or its serial number), with its place binding; a screen is unbound
 * from its school by its serial number.
 */
class ScreenDeviceHandler extends Area {

    ScreenDeviceHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/terminal/screen/device/{clientId}", this::device);
        server.route("GET", "/business/terminal/unbindBySerNum.json", this::unbind);
    }

    private JsonObject find(String field, String value) {
        for (JsonObject s : store.list("vscreens")) {
            if (value != null && value.equals(str(s, field))) return s;
        }
        return null;
    }

    /** ScreenResp {code, screen:{serialNumber, placeId, schoolId, categoryId, placeName, extension, status}}: status 1 bound to a place, else 0. */
    Reply device(Req req) {
        if (user(req) == null) return notSignedIn();
        String clientId = req.pathVars.get("clientId");
        JsonObject s = find("clientId", clientId);
        if (s == null) s = find("serialNumber", clientId);
        if (s == null) return Reply.error(Reply.NOT_FOUND, "no such screen");
        JsonObject screen = new JsonObject();
        for (String f : new String[]{"serialNumber", "placeId", "schoolId", "categoryId", "placeName", "extension"}) {
            if (s.has(f)) screen.add(f, s.get(f));
        }
        screen.addProperty("status", str(s, "placeId") != null ? "1" : "0");
        JsonObject reply = Reply.okObject();
        reply.add("screen", screen);
        return Reply.json(reply);
    }

    /** sn: the screen leaves its school ({code}); a member of the school only. */
    Reply unbind(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject s = find("serialNumber", req.param("sn"));
        if (s == null) return Reply.error(Reply.NOT_FOUND, "no such screen");
        GroupHandler groups = new GroupHandler(server);
        JsonObject school = str(s, "schoolId") != null ? groups.findGroup(str(s, "schoolId")) : null;
        if (school == null || !groups.isMember(school, user)) return Reply.error(Reply.FORBIDDEN, "not a member of its school");
        store.remove("vscreens", str(s, "id"));
        return Reply.ok();
    }
}
