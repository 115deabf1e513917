// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A school's dormitories (DormitoryApi.getSchoolList). The buildings and their rooms are the
 * school's own entries, kept in table "dormitoryPlaces" ({id, schoolId, name, rooms:[{id, name,
 * floorName, floorNum}]}); the people in a room are kept in "dormitoryRelations" ({placeId,
 * userId, name}). The list counts each room's people from them.
 */
class DormitoryHandler extends Area {

    DormitoryHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/dormitory/list/dormitory/{schoolId}", this::places);
    }

    /** DormitoryResp {dormitoryPlaceList:[{id, cId, name, placeList:[{id, cid, schoolId, name, floorName, floorNum, count}]}]}. */
    Reply places(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String schoolId = req.pathVars.get("schoolId");
        JsonArray buildings = new JsonArray();
        for (JsonObject b : store.list("dormitoryPlaces")) {
            if (!schoolId.equals(str(b, "schoolId"))) continue;
            JsonObject building = new JsonObject();
            building.addProperty("id", num(b, "id", 0));
            building.addProperty("cId", num(b, "id", 0));
            building.addProperty("name", str(b, "name"));
            JsonArray rooms = new JsonArray();
            if (b.has("rooms")) {
                for (JsonElement e : b.getAsJsonArray("rooms")) {
                    JsonObject room = e.getAsJsonObject().deepCopy();
                    room.addProperty("cid", num(b, "id", 0));
                    room.addProperty("schoolId", Long.parseLong(schoolId));
                    int count = 0;
                    for (JsonObject r : store.list("dormitoryRelations")) {
                        if (str(room, "id").equals(str(r, "placeId"))) count++;
                    }
                    room.addProperty("count", count);
                    rooms.add(room);
                }
            }
            building.add("placeList", rooms);
            buildings.add(building);
        }
        JsonObject reply = Reply.okObject();
        reply.add("dormitoryPlaceList", buildings);
        return Reply.json(reply);
    }
}
