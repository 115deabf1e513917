// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Streaming places (a school's recording places, with their cameras and the address of their
 * recording box) and the live message of a place's stream (type 128001), whose push address the
 * server gives from the place's streaming server.
 */
class VisionHandler extends Area {
    static final String LIVE_TYPE = "128001";
    private final GroupHandler groups;

    VisionHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("POST", "/terminal/vision/place/save", this::savePlaces);
        server.route("GET", "/terminal/vision/place/group/{groupId}", this::placeOfGroup);
        server.route("GET", "/terminal/vision/place/metadata/{groupId}", this::metaData);
        server.route("GET", "/business/videomeeting/getLiveAlbe.json", this::liveLimit);
        server.route("POST", "/business/message/add", this::publishLive);
        server.route("POST", "/business/message/update", this::updateLive);
    }

    /** EvroVexResp {visionPlaces:[...]}: each place is kept (a new one gets its record id). */
    Reply savePlaces(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement in = req.jsonObject().get("visionPlaces");
        if (in == null || !in.isJsonArray() || in.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no place");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            if (str(p, "id") == null) p.addProperty("id", store.nextId());
            store.put("visionPlaces", str(p, "id"), p);
            saved.add(p);
        }
        JsonObject r = Reply.okObject();
        r.add("visionPlaces", saved);
        return Reply.json(r);
    }

    /** The places of the group's school (the group itself or its parent). */
    Reply placeOfGroup(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject r = Reply.okObject();
        r.add("visionPlaces", array(placesOf(req.param("groupId"))));
        return Reply.json(r);
    }

    /** The stream settings kept for the group (metaDatas whose extension is the group). */
    Reply metaData(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupId = req.param("groupId");
        JsonArray metas = new JsonArray();
        for (JsonObject m : store.list("placeMetaDatas")) {
            if (groupId.equals(str(m, "extension"))) metas.add(m);
        }
        JsonObject r = Reply.okObject();
        r.add("metaDatas", metas);
        return Reply.json(r);
    }

    /**
     * VideoMeetingInfo: the live time limit of an account (accountExternalId); one kept in
     * "liveLimits" ({limitedFlag, limitType, remainingTime}), else none.
     */
    Reply liveLimit(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject r = Reply.okObject();
        String account = req.param("accountExternalId");
        JsonObject limit = account != null ? store.get("liveLimits", account) : null;
        r.addProperty("limitedFlag", limit != null ? str(limit, "limitedFlag") : "0");
        r.addProperty("limitType", num(limit, "limitType", 0));
        r.addProperty("remainingTime", num(limit, "remainingTime", 0));
        return Reply.json(r);
    }

    /** A stream's live message: kept with msgJson {pushUrl} on the place's streaming server. */
    Reply publishLive(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        if (!LIVE_TYPE.equals(str(in, "type"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(str(in, "groupId"));
        java.util.List<JsonObject> places = placesOf(str(in, "groupId"));
        if (group == null || places.isEmpty()) return Reply.error(Reply.NOT_FOUND, "the group has no streaming place");
        JsonObject m = in.deepCopy();
        long id = store.nextId();
        m.addProperty("id", id);
        m.addProperty("groupId", str(group, "id"));
        m.addProperty("fromUserId", Long.parseLong(str(user, "id")));
        m.addProperty("userId", Long.parseLong(str(user, "id")));
        m.addProperty("status", "1");
        JsonObject info = new JsonObject();
        info.addProperty("pushUrl", "rtmp://" + str(places.get(0), "streamingServerAddress") + "/live/" + id);
        m.addProperty("msgJson", info.toString());
        return keep(m);
    }

    /** The live message's state (2 paused, 6 ended), changed by its sender. */
    Reply updateLive(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        JsonObject m = str(in, "id") != null ? store.get("messages", str(in, "id")) : null;
        if (m == null || !LIVE_TYPE.equals(str(m, "type"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (!str(user, "id").equals(str(m, "fromUserId"))) return Reply.error(Reply.FORBIDDEN, "not the sender");
        m.addProperty("status", str(in, "status"));
        return keep(m);
    }

    private Reply keep(JsonObject m) {
        long time = System.currentTimeMillis();
        m.addProperty("modifyTime", time);
        if (!m.has("createTime")) m.addProperty("createTime", time);
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        JsonObject r = Reply.okObject();
        r.add("message", m);
        JsonArray list = new JsonArray();
        list.add(m);
        r.add("messages", list);
        return Reply.json(r);
    }

    private java.util.List<JsonObject> placesOf(String groupId) {
        JsonObject group = groups.findGroup(groupId);
        java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
        if (group == null) return found;
        for (JsonObject p : store.list("visionPlaces")) {
            String school = str(p, "schoolId");
            if (school != null && (school.equals(str(group, "id")) || school.equals(str(group, "number"))
                    || school.equals(str(group, "parentId")))) {
                found.add(p);
            }
        }
        return found;
    }
}
