// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * IP broadcast places: the speakers a school has installed (POST /stub/places: schoolId, name,
 * number; the speakers are devices, so this path stands in for their installers), and the app
 * reads the places of a school, or of the school a place's group belongs to
 * (GET /business/broadcast/list/places/{schoolId}: PlaceResp {places}). A broadcast itself is
 * a message of type 1228 (MessageHandler), its range and play count in its extension; its details
 * are a report computed from it (GET /business/summary/getNewSummaryReport.json?type=1228&msgId).
 */
class BroadcastHandler extends Area {

    BroadcastHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/broadcast/list/places/{schoolId}", this::places);
        server.route("POST", "/stub/places", this::addPlace);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::details);
    }

    /**
     * ReportData {table}: the details of one broadcast (type 1228, msgId): a row for each place
     * of its range, with the start time and the play count. Other report types pass on.
     */
    Reply details(Req req) {
        if (!"1228".equals(req.param("type"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null || !"1228".equals(str(m, "type"))) return Reply.error(Reply.NOT_FOUND, "no such broadcast");
        GroupHandler groups = new GroupHandler(server);
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject range = com.google.gson.JsonParser.parseString(str(m, "extension")).getAsJsonObject();
        JsonArray columns = new JsonArray();
        columns.add("Place");
        columns.add("Start");
        columns.add("Plays");
        JsonArray rows = new JsonArray();
        for (com.google.gson.JsonElement e : range.getAsJsonArray("ranges")) {
            JsonObject place = store.get("places", str(e.getAsJsonObject(), "id"));
            JsonArray cells = new JsonArray();
            cells.add(place != null ? str(place, "name") : str(e.getAsJsonObject(), "id"));
            cells.add(str(range, "startTime"));
            cells.add(str(range, "count"));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(range, "startTime"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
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
