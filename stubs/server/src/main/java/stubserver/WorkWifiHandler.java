// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A work group's Wi-Fi list (AttendanceInnerEntinty {workAttendanceWifis: [{id, groupId, wifiName,
 * wifiAddr, createTime}]}): read by the group (GET /business/workAttendance/wifi/list/{groupId}) and
 * changed in one batch (POST /business/workAttendance/wifi/managerBatch/{groupId}): an entry with
 * method "delete" drops the group's Wi-Fi of that id, any other is added to the group.
 */
class WorkWifiHandler extends Area {

    WorkWifiHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/workAttendance/wifi/list/{groupId}", this::list);
        server.route("POST", "/business/workAttendance/wifi/managerBatch/{groupId}", this::batch);
    }

    Reply list(Req req) {
        if (user(req) == null) return notSignedIn();
        return Reply.json(wifis(req.pathVars.get("groupId")));
    }

    Reply batch(Req req) {
        if (user(req) == null) return notSignedIn();
        String groupId = req.pathVars.get("groupId");
        JsonElement in = req.jsonObject().get("workAttendanceWifis");
        if (in == null || !in.isJsonArray()) return Reply.error(Reply.FAIL, "workAttendanceWifis is needed");
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            if ("delete".equals(str(w, "method"))) {
                JsonObject kept = store.get("workWifis", str(w, "id"));
                if (kept != null && groupId.equals(str(kept, "groupId"))) {
                    store.remove("workWifis", str(w, "id"));
                }
                continue;
            }
            if (str(w, "wifiAddr") == null) return Reply.error(Reply.FAIL, "wifiAddr is needed");
            JsonObject kept = new JsonObject();
            String id = String.valueOf(store.nextId());
            kept.addProperty("id", Long.parseLong(id));
            kept.addProperty("groupId", groupId);
            kept.addProperty("wifiName", str(w, "wifiName"));
            kept.addProperty("wifiAddr", str(w, "wifiAddr"));
            kept.addProperty("createTime", now());
            store.put("workWifis", id, kept);
        }
        return Reply.json(wifis(groupId));
    }

    private JsonObject wifis(String groupId) {
        JsonArray out = new JsonArray();
        for (JsonObject w : store.list("workWifis")) {
            if (groupId.equals(str(w, "groupId"))) out.add(w);
        }
        JsonObject reply = Reply.okObject();
        reply.add("workAttendanceWifis", out);
        return reply;
    }
}
