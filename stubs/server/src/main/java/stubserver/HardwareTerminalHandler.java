// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attendance terminals (boxes) of a school and the places they are bound to. Tables: "places"
 * (id, schoolId, name, groupName, type), "vboxes" (the TerminalInfo the app sends: serialNumber,
 * type, placeId, schoolId, macAddress, the network it was given over Bluetooth...). A box's type
 * names itself through the school's categories of type 187 (value, name).
 */
class HardwareTerminalHandler extends Area {

    HardwareTerminalHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/getPlaceList.json", this::places);
        server.route("GET", "/business/terminal/getVBoxList.json", this::boxes);
        server.route("POST", "/business/terminal/addBox.json", this::addBox);
    }

    /** PlacesResp {places:[place]}: the school's places, of one type when it is given. */
    Reply places(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        String type = req.param("parentId");
        JsonArray places = new JsonArray();
        for (JsonObject p : store.list("places")) {
            if (String.valueOf(schoolId).equals(str(p, "schoolId"))
                    && (type == null || str(p, "type") == null || type.equals(str(p, "type")))) {
                places.add(p);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("places", places);
        return Reply.json(reply);
    }

    private String typeName(String value) {
        for (JsonObject c : store.list("categories")) {
            if ("187".equals(str(c, "type")) && String.valueOf(value).equals(str(c, "value"))) return str(c, "name");
        }
        return value;
    }

    /** PosCategoryList {typeVBoxes:[{type, typeName, count, vBoxes:[box]}]}: the school's boxes by type. */
    Reply boxes(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        Map<String, JsonObject> byType = new LinkedHashMap<String, JsonObject>();
        for (JsonObject box : store.list("vboxes")) {
            if (!String.valueOf(schoolId).equals(str(box, "schoolId"))) continue;
            JsonObject group = byType.get(str(box, "type"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("type", str(box, "type"));
                group.addProperty("typeName", typeName(str(box, "type")));
                group.addProperty("count", 0);
                group.add("vBoxes", new JsonArray());
                byType.put(str(box, "type"), group);
            }
            group.getAsJsonArray("vBoxes").add(box);
            group.addProperty("count", group.getAsJsonArray("vBoxes").size());
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : byType.values()) groups.add(g);
        JsonObject reply = Reply.okObject();
        reply.add("typeVBoxes", groups);
        return Reply.json(reply);
    }

    /** TerminalResp {vBox:{serialNumber, type, placeId, schoolId, ...}}: the box is added at its place. */
    Reply addBox(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("vBox");
        String serial = str(in, "serialNumber");
        if (serial == null || serial.isEmpty()) return Reply.error(Reply.FAIL, "a serial number is needed");
        JsonObject place = str(in, "placeId") != null ? store.get("places", str(in, "placeId")) : null;
        if (place == null) return Reply.error(Reply.NOT_FOUND, "no such place");
        for (JsonObject b : store.list("vboxes")) {
            if (serial.equals(str(b, "serialNumber"))) return Reply.error(Reply.FAIL, "the terminal is added already");
        }
        JsonObject box = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) box.add(e.getKey(), e.getValue());
        long id = store.nextId();
        box.addProperty("id", id);
        box.addProperty("name", str(place, "name"));
        box.addProperty("createTime", now());
        store.put("vboxes", String.valueOf(id), box);
        return Reply.ok();
    }
}
