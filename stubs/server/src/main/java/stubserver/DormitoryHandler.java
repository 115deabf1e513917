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
        server.route("GET", "/base/dorm/school/list", this::tree);
    }

    /** DormTree {dorms:[{floorName, dorms:[{dormId, dormName, floorName}]}]}: the school's rooms by floor. */
    Reply tree(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        java.util.Map<String, JsonArray> floors = new java.util.LinkedHashMap<>();
        for (JsonObject b : store.list("dormitoryPlaces")) {
            if (!String.valueOf(req.param("schoolId")).equals(str(b, "schoolId")) || !b.has("rooms")) continue;
            for (JsonElement e : b.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject();
                JsonObject dorm = new JsonObject();
                dorm.addProperty("dormId", num(room, "id", 0));
                dorm.addProperty("dormName", str(room, "name"));
                dorm.addProperty("floorName", str(room, "floorName"));
                floors.computeIfAbsent(str(room, "floorName"), k -> new JsonArray()).add(dorm);
            }
        }
        JsonArray dorms = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> f : floors.entrySet()) {
            JsonObject floor = new JsonObject();
            floor.addProperty("floorName", f.getKey());
            floor.add("dorms", f.getValue());
            dorms.add(floor);
        }
        JsonObject reply = Reply.okObject();
        reply.add("dorms", dorms);
        return Reply.json(reply);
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
