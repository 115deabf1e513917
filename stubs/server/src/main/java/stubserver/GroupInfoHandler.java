// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A school's groups by type (its classes "2", departments "1", schools "5": the groups whose
 * parentId is the school), and a group's permission switches (isChat, isNew, isReview... as the
 * group's settings page sends them).
 */
class GroupInfoHandler extends Area {

    private final GroupHandler groups;

    GroupInfoHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/group/getSchoolInfoByType.json", this::childGroups);
        server.route("POST", "/business/group/updateGroups.json", this::updateGroups);
    }

    /** GroupResp {groups}: the school's child groups of the type, each with its number as groupId. */
    Reply childGroups(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject school = groups.findGroup(req.param("schoolId"));
        if (school == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        JsonArray out = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if (str(school, "id").equals(str(g, "parentId")) && String.valueOf(req.param("type")).equals(str(g, "type"))
                    && !"d".equals(str(g, "status"))) {
                JsonObject v = groups.groupView(g);
                v.addProperty("groupId", str(g, "number"));
                out.add(v);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", out);
        return Reply.json(reply);
    }

    /** GroupListData {groups:[{id, a switch's field}]}: a manager's switches are kept; GroupResp {groups}. */
    Reply updateGroups(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("groups");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no group given");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject g = store.get("groups", str(in, "id"));
            if (g == null) return Reply.error(Reply.NOT_FOUND, "no such group");
            if (!str(user, "id").equals(str(g, "owner"))) return Reply.error(Reply.FORBIDDEN, "not the group's manager");
            for (Map.Entry<String, JsonElement> f : in.entrySet()) {
                if (!f.getKey().equals("id") && f.getValue().isJsonPrimitive()) g.add(f.getKey(), f.getValue());
            }
            g.addProperty("modifyTime", now());
            g.addProperty("ts", store.nextTs());
            store.put("groups", str(g, "id"), g);
            out.add(groups.groupView(g));
        }
        JsonObject reply = Reply.okObject();
        reply.add("groups", out);
        return Reply.json(reply);
    }
}
