// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups: create and join (what fills the lists), the signed-in user's group list with their
 * members, and each group's apps. Lists are incremental: every record carries the change stamp
 * "ts"; a request with ts N gets what changed after N, and the reply's "ts" is the stamp to send
 * next time (0 gets everything).
 */
class GroupHandler extends Area {

    GroupHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/group/add.json", this::addGroups);
        server.route("POST", "/business/group/addGroup.json", this::addGroups);
        server.route("POST", "/base/group/join.json", this::join);
        server.route("GET", "/base/group/query/list.json", this::groupList);
        server.route("GET", "/business/group/getGroupList.json", this::groupList);
        server.route("GET", "/business/group/getForbidImData.json", this::forbidImData);
        server.route("GET", "/base/group/query/apps/{groupId}.json", this::groupApps);
        server.route("POST", "/base/group/app/edit.json", this::editApps);
    }

    /** A group by its id or its number. */
    JsonObject findGroup(String idOrNumber) {
        if (idOrNumber == null) return null;
        JsonObject g = store.get("groups", idOrNumber);
        if (g != null) return g;
        for (JsonObject x : store.list("groups")) {
            if (idOrNumber.equals(str(x, "number"))) return x;
        }
        return null;
    }

    /** The live relation of a user to a group, or null. */
    JsonObject relation(String groupId, String userId) {
        for (JsonObject r : store.list("relations")) {
            if (groupId.equals(str(r, "groupId")) && userId.equals(str(r, "userId"))
                    && !"d".equals(str(r, "status"))) {
                return r;
            }
        }
        return null;
    }

    boolean isMember(JsonObject group, JsonObject user) {
        return group != null && user != null && relation(str(group, "id"), str(user, "id")) != null;
    }

    /** Ids of the groups the user belongs to. */
    List<String> groupIdsOf(String userId) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject r : store.list("relations")) {
            if (userId.equals(str(r, "userId")) && !"d".equals(str(r, "status"))) {
                ids.add(str(r, "groupId"));
            }
        }
        return ids;
    }

    /** The group as the app reads it, with its member count computed. */
    JsonObject groupView(JsonObject g) {
        JsonObject v = g.deepCopy();
        int count = 0;
        for (JsonObject r : store.list("relations")) {
            if (str(g, "id").equals(str(r, "groupId")) && !"d".equals(str(r, "status"))) {
                count++;
            }
        }
        v.addProperty("memberCount", count);
        return v;
    }

    JsonObject addRelation(JsonObject group, JsonObject user, String userType) {
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId());
        r.addProperty("groupId", str(group, "id"));
        r.addProperty("groupNumber", str(group, "number"));
        r.addProperty("groupName", str(group, "name"));
        r.addProperty("userId", str(user, "id"));
        r.addProperty("personId", str(user, "id"));
        r.addProperty("name", str(user, "name"));
        r.addProperty("mobile", str(user, "mobile"));
        r.addProperty("userType", userType);
        r.addProperty("status", "1");
        r.addProperty("createTime", now());
        r.addProperty("ts", store.nextTs());
        store.put("relations", str(r, "id"), r);
        return r;
    }

    /** GroupRequest {groups:[GroupInfo]}: a group with a known id is renamed, others are created. */
    Reply addGroups(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("groups");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no group given");
        }
        JsonArray groups = new JsonArray();
        JsonArray relations = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            String name = str(in, "name") != null ? str(in, "name") : str(in, "displayName");
            JsonObject existing = str(in, "id") != null ? store.get("groups", str(in, "id")) : null;
            if (existing != null) {
                if (!isMember(existing, user)) {
                    return Reply.error(Reply.FORBIDDEN, "not a member of this group");
                }
                if (name != null) existing.addProperty("name", name);
                existing.addProperty("modifyTime", now());
                existing.addProperty("ts", store.nextTs());
                store.put("groups", str(existing, "id"), existing);
                groups.add(groupView(existing));
                continue;
            }
            if (name == null || name.trim().isEmpty()) {
                return Reply.error(Reply.FAIL, "a group needs a name");
            }
            JsonObject g = in.deepCopy();
            long id = store.nextId();
            g.addProperty("id", id);
            g.addProperty("number", String.valueOf(id));
            g.addProperty("name", name.trim());
            if (str(g, "type") == null) g.addProperty("type", "1");
            g.addProperty("status", "1");
            g.addProperty("creator", str(user, "id"));
            g.addProperty("owner", str(user, "id"));
            g.addProperty("createTime", now());
            g.addProperty("modifyTime", now());
            g.addProperty("ts", store.nextTs());
            store.put("groups", String.valueOf(id), g);
            // The creator of a class (type 2) manages it (member type 1); of another group, joins it.
            String userType = str(in, "userType") != null ? str(in, "userType") : "2".equals(str(g, "type")) ? "1" : "2";
            relations.add(addRelation(g, user, userType));
            groups.add(groupView(g));
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", groups);
        reply.add("relations", relations);
        if (groups.size() == 1) reply.add("group", groups.get(0));
        return Reply.json(reply);
    }

    /** GroupRelationRequest {relations:[{userId, groupId (id or number), userType}]}. */
    Reply join(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("relations");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no relation given");
        }
        JsonArray relations = new JsonArray();
        JsonArray groups = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject group = findGroup(str(in, "groupId") != null ? str(in, "groupId") : str(in, "groupNumber"));
            if (group == null || "d".equals(str(group, "status"))) {
                return Reply.error(Reply.NOT_FOUND, "no such group");
            }
            JsonObject member = user;
            String userId = str(in, "userId");
            if (userId != null && !userId.equals(str(user, "id"))) {
                // Adding someone else takes a member of the group.
                if (!isMember(group, user)) {
                    return Reply.error(Reply.FORBIDDEN, "not a member of this group");
                }
                member = store.get("users", userId);
                if (member == null) return Reply.error(Reply.NOT_FOUND, "no such user");
            }
            JsonObject r = relation(str(group, "id"), str(member, "id"));
            if (r == null) {
                r = addRelation(group, member, str(in, "userType") != null ? str(in, "userType") : "1");
                group.addProperty("ts", store.nextTs());
                store.put("groups", str(group, "id"), group);
            }
            relations.add(r);
            groups.add(groupView(group));
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", relations);
        reply.add("groups", groups);
        return Reply.json(reply);
    }

    /** GroupResp: the user's groups and their members changed after ts. */
    Reply groupList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        long since = req.longParam(0, "ts");
        long ts = store.nextTs();
        List<String> mine = groupIdsOf(str(user, "id"));
        List<JsonObject> groups = new ArrayList<JsonObject>();
        List<JsonObject> relations = new ArrayList<JsonObject>();
        for (String id : mine) {
            JsonObject g = store.get("groups", id);
            if (g != null && num(g, "ts", 0) > since) groups.add(groupView(g));
        }
        for (JsonObject r : store.list("relations")) {
            if (mine.contains(str(r, "groupId")) && num(r, "ts", 0) > since) relations.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", ts);
        reply.add("groups", array(groups));
        reply.add("relations", array(relations));
        reply.add("metaDatas", settings(mine, since));
        return Reply.json(reply);
    }

    /**
     * The settings of the user's schools changed after ts (metaDatas records with an id: {id,
     * groupId (the school), key, value, ts}), as MetaData {id, groupId, metaType, value, extension}
     * once for the school and once for each of its classes the user is in, the extension naming the
     * group's number: a class's page looks up its school's setting (such as
     * m_substitute_cross_subject) under its own number when it finds no school above it.
     */
    private JsonArray settings(List<String> mine, long since) {
        JsonArray out = new JsonArray();
        for (JsonObject m : store.list("metaDatas")) {
            long id = num(m, "id", 0);
            if (id < 1 || num(m, "ts", 0) <= since || !mine.contains(str(m, "groupId"))) continue;
            int i = 0;
            for (String groupId : mine) {
                JsonObject g = store.get("groups", groupId);
                if (g == null || !(groupId.equals(str(m, "groupId")) || str(m, "groupId").equals(str(g, "parentId")))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", id * 1000 + i++);
                row.addProperty("groupId", str(m, "groupId"));
                row.addProperty("metaType", str(m, "key"));
                row.addProperty("value", str(m, "value"));
                row.addProperty("extension", str(g, "number"));
                row.addProperty("status", "1");
                out.add(row);
            }
        }
        return out;
    }

    /** GroupResp: the user's chat and setting bans; none are kept here, so both lists are empty. */
    Reply forbidImData(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("metaDatas", new JsonArray());
        reply.add("forbidMetaDatas", new JsonArray());
        return Reply.json(reply);
    }

    /** GroupResp: the apps of one group changed after ts, as appRelations. */
    Reply groupApps(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = findGroup(req.pathVars.get("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        long since = req.longParam(0, "ts");
        long ts = store.nextTs();
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (JsonObject a : store.list("groupApps")) {
            if (str(group, "id").equals(str(a, "groupId")) && num(a, "ts", 0) > since) apps.add(a);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("ts", ts);
        reply.add("appRelations", array(apps));
        return Reply.json(reply);
    }

    /** GroupResp {appRelations:[{groupId, type, name, sort, status}]}: one app per group and type. */
    Reply editApps(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonElement list = body.has("appRelations") ? body.get("appRelations") : body.get("apps");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no app given");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject group = findGroup(str(in, "groupId"));
            if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
            if (!isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
            String type = str(in, "type");
            if (type == null) return Reply.error(Reply.FAIL, "an app needs a type");
            JsonObject app = null;
            for (JsonObject a : store.list("groupApps")) {
                if (str(group, "id").equals(str(a, "groupId")) && type.equals(str(a, "type"))) app = a;
            }
            if (app == null) {
                app = new JsonObject();
                app.addProperty("id", store.nextId());
                app.addProperty("createTime", now());
            }
            for (String key : in.keySet()) {
                if (!"id".equals(key)) app.add(key, in.get(key));
            }
            app.addProperty("groupId", str(group, "id"));
            if (str(app, "status") == null) app.addProperty("status", "1");
            app.addProperty("modifyTime", now());
            app.addProperty("ts", store.nextTs());
            store.put("groupApps", str(app, "id"), app);
            saved.add(app);
        }
        JsonObject reply = Reply.okObject();
        reply.add("appRelations", saved);
        return Reply.json(reply);
    }
}
