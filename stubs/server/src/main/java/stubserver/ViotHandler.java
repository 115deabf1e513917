// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * IoT devices of a school's places. The kinds of device (table "viotCategories": id2, name4,
 * extension2 as the app's VIotCategory reads them) are the school's settings; devices (table
 * "viots") are added and edited by the app and listed per place under their kind. Places (table
 * "viotPlaces": id, schoolId, name, parentId, name3 as their place group) are the school's too.
 */
class ViotHandler extends Area {

    ViotHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/terminal/viot/places/status/{parentId}", this::placesStatus);
        // a group's places (VIotGroupListFragment asks with the group's parent): the same list
        server.route("GET", "/terminal/viot/places/{parentId}", this::placesStatus);
        server.route("GET", "/terminal/viot/place/devices/{placeId}", this::placeDevices);
        server.route("POST", "/terminal/viot/device/save", this::save);
    }

    /**
     * VIotPlacesResp {vIotPlaces:[{name3, placeList:[{schoolId, id, name, count, isHaveOpen}]}]}: the
     * places under the parent by place group, each with its device count and "1" when one is on.
     */
    Reply placesStatus(Req req) {
        if (user(req) == null) return notSignedIn();
        java.util.Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        for (JsonObject p : store.list("viotPlaces")) {
            if (!req.param("parentId").equals(str(p, "parentId"))) continue;
            int count = 0;
            boolean open = false;
            for (JsonObject d : store.list("viots")) {
                if (str(p, "id").equals(str(d, "placeId")) && !"d".equals(str(d, "status"))) {
                    count++;
                    open |= "1".equals(str(d, "isopen"));
                }
            }
            JsonObject place = new JsonObject();
            place.addProperty("schoolId", str(p, "schoolId"));
            place.addProperty("id", str(p, "id"));
            place.addProperty("name", str(p, "name"));
            place.addProperty("count", String.valueOf(count));
            place.addProperty("isHaveOpen", open ? "1" : "0");
            groups.computeIfAbsent(String.valueOf(str(p, "name3")), k -> new JsonArray()).add(place);
        }
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> g : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("name3", g.getKey());
            group.add("placeList", g.getValue());
            list.add(group);
        }
        JsonObject reply = Reply.okObject();
        reply.add("vIotPlaces", list);
        return Reply.json(reply);
    }

    /** VIotsResp {categorys:[{id2, name4, extension2, viots}]}: each kind with the place's devices. */
    Reply placeDevices(Req req) {
        if (user(req) == null) return notSignedIn();
        String placeId = req.param("placeId");
        JsonArray categories = new JsonArray();
        for (JsonObject c : store.list("viotCategories")) {
            JsonObject v = c.deepCopy();
            JsonArray viots = new JsonArray();
            for (JsonObject d : store.list("viots")) {
                if (placeId.equals(str(d, "placeId")) && str(c, "id2").equals(str(d, "categoryId"))
                        && !"d".equals(str(d, "status"))) {
                    viots.add(d);
                }
            }
            v.add("viots", viots);
            categories.add(v);
        }
        JsonObject reply = Reply.okObject();
        reply.add("categorys", categories);
        return Reply.json(reply);
    }

    /** VIotRequestBody {viot}: a device without id is added; a serial number is one device per kind. */
    Reply save(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().has("viot") ? req.jsonObject().getAsJsonObject("viot") : null;
        if (in == null || str(in, "serialNumber") == null || str(in, "name") == null || str(in, "placeId") == null) {
            return Reply.error(Reply.FAIL, "a device needs a place, a serial number and a name");
        }
        for (JsonObject d : store.list("viots")) {
            if (str(in, "serialNumber").equals(str(d, "serialNumber"))
                    && String.valueOf(str(in, "categoryType")).equals(String.valueOf(str(d, "categoryType")))
                    && !str(d, "id").equals(str(in, "id")) && !"d".equals(str(d, "status"))) {
                return Reply.error(Reply.EXISTS, "this serial number is already added");
            }
        }
        JsonObject kept = str(in, "id") != null ? store.get("viots", str(in, "id")) : null;
        if (kept == null) {
            kept = in.deepCopy();
            kept.addProperty("id", String.valueOf(store.nextId()));
            kept.addProperty("status", "1");
        } else {
            for (String k : in.keySet()) {
                if (!in.get(k).isJsonNull()) kept.add(k, in.get(k));
            }
        }
        store.put("viots", str(kept, "id"), kept);
        return Reply.ok();
    }
}
