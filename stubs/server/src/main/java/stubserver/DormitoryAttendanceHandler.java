// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Dormitory attendance: a school's dormitory periods (the periods kept for the group in
 * attendancePeriods, by its id or number) and a room's people for a period (GroupResp
 * {relations}), from dormitoryRelations, each with the status last taken for them in that room
 * and period (the rows of the kept attendance messages, type 128401).
 */
class DormitoryAttendanceHandler extends Area {

    DormitoryAttendanceHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/workAttendance/query/attendanceDormitoryPeriods/{groupId}", this::periods);
        server.route("GET", "/business/workAttendance/student/list/listAttendanceDormitoryStudents", this::people);
    }

    /** ExtraDataResp {datas:[{type, value, startTime, endTime}]}. */
    Reply periods(Req req) {
        if (user(req) == null) return notSignedIn();
        String given = req.pathVars.get("groupId");
        JsonObject group = new GroupHandler(server).findGroup(given);
        JsonArray out = new JsonArray();
        for (JsonObject p : store.list("attendancePeriods")) {
            String owner = str(p, "groupId");
            if (given.equals(owner) || group != null && (str(group, "id").equals(owner) || str(group, "number").equals(owner))) {
                out.add(p);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", out);
        return Reply.json(reply);
    }

    /** placeId, periodType -> GroupResp {relations:[{userId, name, attendanceInfo}]}. */
    Reply people(Req req) {
        if (user(req) == null) return notSignedIn();
        String place = req.param("placeId");
        String period = req.param("periodType");
        if (place == null || period == null) return Reply.error(Reply.FAIL, "placeId and periodType are needed");
        JsonArray relations = new JsonArray();
        for (JsonObject r : store.list("dormitoryRelations")) {
            if (!place.equals(str(r, "placeId"))) continue;
            JsonObject p = new JsonObject();
            p.addProperty("userId", str(r, "userId"));
            JsonObject u = store.get("users", str(r, "userId"));
            if (u != null) p.addProperty("name", str(u, "name"));
            JsonObject taken = lastTaken(place, period, str(r, "userId"));
            if (taken != null) p.add("attendanceInfo", taken);
            relations.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        return Reply.json(reply);
    }

    private JsonObject lastTaken(String place, String period, String userId) {
        JsonObject last = null;
        for (JsonObject m : store.list("messages")) {
            if (!"128401".equals(str(m, "type")) || str(m, "extension") == null) continue;
            JsonObject info = JsonParser.parseString(str(m, "extension")).getAsJsonObject();
            if (!period.equals(str(info, "type")) || !m.has("tableData")) continue;
            JsonElement rows = m.getAsJsonObject("tableData").get("data");
            if (rows == null || !rows.isJsonArray()) continue;
            for (JsonElement e : rows.getAsJsonArray()) {
                JsonObject row = JsonParser.parseString(e.getAsString()).getAsJsonObject();
                if (place.equals(str(row, "placeId")) && userId.equals(str(row, "userId"))) last = row;
            }
        }
        return last;
    }
}
