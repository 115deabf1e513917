// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Staff attendance: the check-in kinds a school has set, each with its places (POST /stub/rollTypes:
 * groupId (the school), type BLE/WIFI/GPS, disable, typeList [{addr, name, latitude, longitude,
 * limitScope, childType}]; set in the school's office, so this path stands in for it), read back by
 * GET /business/workAttendanceRoll/rollType/listRollTypeSetting/{groupId}; and a user's check-ins in a
 * group (GET /business/workAttendance/list/teacher/inOutWorkAttendance?groupId&userId), computed from
 * the check-in messages (type 123701) the user sent there, whose jsonData lists the punches.
 */
class AttendanceHandler extends Area {

    AttendanceHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/rollTypes", this::addRollType);
        server.route("GET", "/business/workAttendanceRoll/rollType/listRollTypeSetting/{groupId}", this::rollTypes);
        server.route("GET", "/business/workAttendance/list/teacher/inOutWorkAttendance", this::records);
    }

    Reply addRollType(Req req) {
        JsonObject t = req.jsonObject().deepCopy();
        if (str(t, "groupId") == null || str(t, "type") == null) {
            return Reply.error(Reply.FAIL, "groupId and type are needed");
        }
        long id = store.nextId();
        t.addProperty("id", id);
        store.put("rollTypes", String.valueOf(id), t);
        return Reply.ok();
    }

    /** WorkAttendanceRollList {workAttendanceRollTypes}: the kinds set for the group, with their places. */
    Reply rollTypes(Req req) {
        if (user(req) == null) return notSignedIn();
        String group = req.pathVars.get("groupId");
        JsonArray out = new JsonArray();
        for (JsonObject t : store.list("rollTypes")) {
            if (group.equals(str(t, "groupId"))) out.add(t);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("groupId", group);
        reply.add("workAttendanceRollTypes", out);
        return Reply.json(reply);
    }

    /** WorkAttendanceRollList {data [{id, name (the place), type (its kind), modifyTime, remark}]}, newest first. */
    Reply records(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        String userId = req.param("userId");
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject m : store.list("messages")) {
            if (!"123701".equals(str(m, "type")) || !str(group, "id").equals(str(m, "groupId"))
                    || userId == null || !userId.equals(str(m, "fromUserId")) || str(m, "jsonData") == null) {
                continue;
            }
            for (JsonElement e : JsonParser.parseString(str(m, "jsonData")).getAsJsonArray()) {
                JsonObject punch = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("id", str(m, "id"));
                item.addProperty("name", str(punch, "punchAddress"));
                item.addProperty("type", str(punch, "childMethod"));
                item.addProperty("modifyTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new java.util.Date(num(m, "createTime", 0))));
                found.add(0, item);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("data", array(found));
        return Reply.json(reply);
    }
}
