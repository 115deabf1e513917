// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A school's meeting rooms, which the school's own systems keep (POST /stub/meetingRooms: groupId,
 * name), listed for a time range by the meeting's room picker (GET
 * /business/meeting/rooms/{schoolId}.json?startTime&endTime: AddressListResp {rooms: [{id, name,
 * status}]}): status "2" (taken) when a kept meeting's addressDates hold the room (addressId) at a
 * time that meets the range, else "1" (free).
 */
class MeetingRoomHandler extends Area {

    MeetingRoomHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/meetingRooms", this::keep);
        server.route("GET", "/business/meeting/rooms/{schoolId}.json", this::rooms);
    }

    Reply keep(Req req) {
        JsonObject in = req.jsonObject();
        if (str(in, "groupId") == null || str(in, "name") == null) return Reply.error(Reply.FAIL, "groupId and name are needed");
        long id = store.nextId();
        JsonObject room = new JsonObject();
        room.addProperty("id", id);
        room.addProperty("groupId", str(in, "groupId"));
        room.addProperty("name", str(in, "name"));
        store.put("meetingRooms", String.valueOf(id), room);
        return Reply.ok();
    }

    Reply rooms(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.pathVars.get("schoolId");
        long start = time(req.param("startTime"), Long.MIN_VALUE);
        long end = time(req.param("endTime"), Long.MAX_VALUE);
        JsonArray out = new JsonArray();
        for (JsonObject r : store.list("meetingRooms")) {
            if (!school.equals(str(r, "groupId"))) continue;
            JsonObject room = r.deepCopy();
            room.remove("groupId");
            room.addProperty("status", taken(str(r, "id"), start, end) ? "2" : "1");
            out.add(room);
        }
        JsonObject reply = Reply.okObject();
        reply.add("rooms", out);
        return Reply.json(reply);
    }

    private boolean taken(String roomId, long start, long end) {
        for (JsonObject m : store.list("messages")) {
            JsonElement dates = m.get("addressDates");
            if (dates == null || !dates.isJsonArray() || "d".equals(str(m, "status"))) continue;
            for (JsonElement e : dates.getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                if (roomId.equals(str(d, "addressId"))
                        && time(str(d, "startTime"), Long.MIN_VALUE) <= end && time(str(d, "endTime"), Long.MAX_VALUE) >= start) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long time(String text, long def) {
        if (text == null) return def;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return def;
        }
    }
}
