// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The people of a dormitory room (DormitoryResp {dormitoryUserRelations}): members of a school's
 * classes put in a room (table "dormitoryRelations", which the dormitory list counts), listed
 * with their names and classes, and moved out. Beside it, a school's class groups as the picker
 * of classes lists them (GroupResp).
 */
class DormitoryPeopleHandler extends Area {

    DormitoryPeopleHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getSchoolClassByGroupId.json", this::schoolClasses);
        server.route("GET", "/business/dormitory/list/dormitory/user/{placeId}", this::people);
        server.route("POST", "/business/dormitory/userInfo/add", this::add);
        server.route("GET", "/business/dormitory/userInfo/delete/{id}", this::remove);
    }

    /** groupId (the school's id or number) -> GroupResp {groups:[its child groups, groupId = number], ts}. */
    Reply schoolClasses(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject school = new GroupHandler(server).findGroup(req.param("groupId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        JsonArray groups = new JsonArray();
        long ts = 0;
        for (JsonObject g : store.list("groups")) {
            if (str(school, "id").equals(str(g, "parentId")) && !"d".equals(str(g, "status"))) {
                JsonObject v = g.deepCopy();
                v.addProperty("groupId", str(g, "number"));
                groups.add(v);
                ts = Math.max(ts, num(g, "ts", 0));
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", groups);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }

    /** The room's people: [{id, placeId, userId, name, groupId, groupName}]. */
    Reply people(Req req) {
        if (user(req) == null) return notSignedIn();
        String place = req.pathVars.get("placeId");
        JsonArray people = new JsonArray();
        for (JsonObject r : store.list("dormitoryRelations")) {
            if (!place.equals(str(r, "placeId"))) continue;
            JsonObject p = r.deepCopy();
            JsonObject u = store.get("users", str(r, "userId"));
            if (u != null) p.addProperty("name", str(u, "name"));
            JsonObject g = str(r, "groupId") == null ? null : new GroupHandler(server).findGroup(str(r, "groupId"));
            if (g != null) p.addProperty("groupName", str(g, "name"));
            people.add(p);
        }
        JsonObject reply = Reply.okObject();
        reply.add("dormitoryUserRelations", people);
        return Reply.json(reply);
    }

    /** DormitoryResp {dormitoryUserRelations:[{cId, groupId, placeId, schoolId, userId}]}: each kept once a room. */
    Reply add(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("dormitoryUserRelations");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "nobody given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if (store.get("users", str(in, "userId")) == null) return Reply.error(Reply.NOT_FOUND, "no such user");
            if (str(in, "placeId") == null) return Reply.error(Reply.FAIL, "no room given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            boolean there = false;
            for (JsonObject r : store.list("dormitoryRelations")) {
                there |= str(in, "placeId").equals(str(r, "placeId")) && str(in, "userId").equals(str(r, "userId"));
            }
            if (there) continue;
            JsonObject r = in.deepCopy();
            r.addProperty("id", store.nextId());
            store.put("dormitoryRelations", str(r, "id"), r);
        }
        return Reply.ok();
    }

    /** One person moved out of a room. */
    Reply remove(Req req) {
        if (user(req) == null) return notSignedIn();
        String id = req.pathVars.get("id");
        if (store.get("dormitoryRelations", id) == null) return Reply.error(Reply.NOT_FOUND, "no such person in a room");
        store.remove("dormitoryRelations", id);
        return Reply.ok();
    }
}
