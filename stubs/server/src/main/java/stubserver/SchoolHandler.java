package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Schools: a school is added with its name and, where its administration gives one, the id and
 * name of its area (POST /business/group/addSchool.json, body {"school": {...}}); the school
 * search finds the schools of an area whose name holds the key
 * (GET /business/group/queryGroupByKeywords.json?areaId=A&name=K, reply "schools").
 */
class SchoolHandler extends Area {

    SchoolHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/group/addSchool.json", this::addSchool);
        server.route("GET", "/business/group/queryGroupByKeywords.json", this::search);
    }

    Reply addSchool(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject school = req.jsonObject().getAsJsonObject("school");
        if (school == null || str(school, "name") == null || str(school, "name").trim().isEmpty()) {
            return Reply.error(Reply.FAIL, "a school needs a name");
        }
        school = school.deepCopy();
        long id = store.nextId();
        school.addProperty("id", id);
        store.put("schools", String.valueOf(id), school);
        return Reply.ok();
    }

    Reply search(Req req) {
        if (user(req) == null) return notSignedIn();
        String areaId = req.param("areaId");
        String key = req.param("name");
        if (areaId == null || key == null) return Reply.error(Reply.FAIL, "areaId and name are needed");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("schools")) {
            if (areaId.equals(str(s, "areaId")) && str(s, "name").contains(key)) {
                found.add(s);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("schools", array(found));
        return Reply.json(reply);
    }
}
