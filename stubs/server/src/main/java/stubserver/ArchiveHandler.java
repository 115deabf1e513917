// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Archives: a school's positions of a type (the categories kept with a schoolId and that type),
 * a teacher's research count, and testing arrangements by version, with the detail of one of
 * their rows. An arrangement comes from the school's exam system, which no path of the app
 * sends: POST /stub/testingArrange stands in for it.
 */
class ArchiveHandler extends Area {

    ArchiveHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getSchoolPositionByType.json", this::positions);
        server.route("GET", "/business/teacher/getReserchCount.json", this::researchCount);
        server.route("GET", "/business/category/getTestingArrageDetail.json", this::testingArrange);
        server.route("POST", "/stub/testingArrange", this::keepTestingArrange);
    }

    /** CategoryResp {datas}: the live categories of the school whose type is the one asked. */
    Reply positions(Req req) {
        if (user(req) == null) return notSignedIn();
        String schoolId = req.param("schoolId");
        String type = req.param("type");
        if (schoolId == null || type == null) return Reply.error(Reply.FAIL, "school and type are needed");
        JsonArray out = new JsonArray();
        for (JsonObject c : store.list("categories")) {
            if (schoolId.equals(str(c, "schoolId")) && type.equals(str(c, "type")) && !"d".equals(str(c, "status"))) {
                out.add(c);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", out);
        return Reply.json(reply);
    }

    /** The count (as the reply's msg) of the live messages the teacher (groupNumber: the archive's user id) has sent. */
    Reply researchCount(Req req) {
        if (user(req) == null) return notSignedIn();
        String teacher = req.param("groupNumber");
        int count = 0;
        for (JsonObject m : store.list("messages")) {
            if (teacher != null && teacher.equals(str(m, "fromUserId")) && !"d".equals(str(m, "status"))) {
                count++;
            }
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("msg", String.valueOf(count));
        return Reply.json(reply);
    }

    /** CategoryResp: the arrangement of a version (id 0), or one row's fields as datas (id of the row). */
    Reply testingArrange(Req req) {
        if (user(req) == null) return notSignedIn();
        long id = req.longParam(0, "id");
        JsonObject a = store.get("testingArranges", req.param("versionId"));
        if (id == 0) {
            if (a == null) return Reply.error(Reply.NOT_FOUND, "no such arrangement");
            JsonObject reply = a.deepCopy();
            reply.addProperty("code", Reply.OK);
            return Reply.json(reply);
        }
        for (JsonObject arrange : store.list("testingArranges")) {
            for (JsonElement g : arrange.getAsJsonArray("datas2")) {
                for (JsonElement r : g.getAsJsonObject().getAsJsonArray("datas")) {
                    JsonObject row = r.getAsJsonObject();
                    if (id == num(row, "id", 0)) {
                        JsonObject reply = Reply.okObject();
                        reply.addProperty("title", str(row, "name"));
                        reply.add("datas", row.has("datas") ? row.get("datas") : new JsonArray());
                        return Reply.json(reply);
                    }
                }
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such row");
    }

    /** {versionId, title, startDate, endDate, datas2:[{name, datas:[row]}]}: every group and row gets an id. */
    Reply keepTestingArrange(Req req) {
        JsonObject in = req.jsonObject();
        String version = str(in, "versionId");
        if (version == null || !in.has("datas2")) return Reply.error(Reply.FAIL, "a version and its groups are needed");
        for (JsonElement g : in.getAsJsonArray("datas2")) {
            g.getAsJsonObject().addProperty("id", store.nextId());
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("datas")) {
                r.getAsJsonObject().addProperty("id", store.nextId());
            }
        }
        store.put("testingArranges", version, in);
        return Reply.ok();
    }
}
