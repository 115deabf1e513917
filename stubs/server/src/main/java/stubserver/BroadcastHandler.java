package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * IP broadcast places: the speakers a school has installed (POST /stub/places: schoolId, name,
 * number; the speakers are devices, so this path stands in for their installers), and the app
 * reads the places of a school, or of the school a place's group belongs to
 * (GET /business/broadcast/list/places/{schoolId}: PlaceResp {places}). A broadcast itself is
 * a message of type 1228 (MessageHandler), its range and play count in its extension.
 */
class BroadcastHandler extends Area {

    BroadcastHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/broadcast/list/places/{schoolId}", this::places);
        server.route("POST", "/stub/places", this::addPlace);
    }

    Reply addPlace(Req req) {
        JsonObject p = req.jsonObject().deepCopy();
        if (str(p, "schoolId") == null || str(p, "name") == null) {
            return Reply.error(Reply.FAIL, "schoolId and name are needed");
        }
        long id = store.nextId();
        p.addProperty("id", id);
        p.addProperty("placeId", id);
        store.put("places", String.valueOf(id), p);
        return Reply.ok();
    }

    Reply places(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.pathVars.get("schoolId");
        // A group that is itself a place stands for its school.
        for (JsonObject p : store.list("places")) {
            if (school.equals(str(p, "number"))) {
                school = str(p, "schoolId");
                break;
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : store.list("places")) {
            if (school.equals(str(p, "schoolId"))) out.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("places", out);
        return Reply.json(reply);
    }
}
