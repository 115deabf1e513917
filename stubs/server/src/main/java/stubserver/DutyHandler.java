// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A class's duty settings: its time type (m_class_duty_time_type: 1 all day, 2 morning and
 * afternoon) and loop type (m_class_duty_loop_type: 1 single, 2 double week), kept in dutyMeta;
 * a class without settings has both at 1. Changes come as group meta data.
 */
class DutyHandler extends Area {

    private static final String[] TYPES = {"m_class_duty_time_type", "m_class_duty_loop_type"};

    DutyHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/duty/metaData/query", this::settings);
        server.route("POST", "/business/group/addGroupMetaData.json", this::save);
    }

    /** The class's setting of a type, created at 1 when it has none. */
    private JsonObject setting(JsonObject group, String type) {
        for (JsonObject m : store.list("dutyMeta")) {
            if (str(group, "id").equals(str(m, "groupId")) && type.equals(str(m, "metaType"))) return m;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId());
        m.addProperty("groupId", str(group, "id"));
        m.addProperty("metaType", type);
        m.addProperty("obj", "1");
        store.put("dutyMeta", str(m, "id"), m);
        return m;
    }

    /** groupId (id or number) -> MetaData {code, metaDatas: the two settings}. */
    Reply settings(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        JsonArray metas = new JsonArray();
        for (String type : TYPES) metas.add(setting(group, type));
        JsonObject reply = Reply.okObject();
        reply.add("metaDatas", metas);
        return Reply.json(reply);
    }

    /** GroupResp {metaDatas:[{id, userId (the class's number), metaType, obj}]}: a duty setting changes. */
    Reply save(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonElement list = req.jsonObject().get("metaDatas");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no setting given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject group = new GroupHandler(server).findGroup(str(in, "userId"));
            String type = str(in, "metaType");
            if (group == null || !java.util.Arrays.asList(TYPES).contains(type)) {
                return Reply.error(Reply.FAIL, "a class and a duty setting type are needed");
            }
            String obj = str(in, "obj");
            if (!"1".equals(obj) && !"2".equals(obj)) return Reply.error(Reply.FAIL, "a setting is 1 or 2");
            JsonObject m = setting(group, type);
            m.addProperty("obj", obj);
            store.put("dutyMeta", str(m, "id"), m);
        }
        return Reply.ok();
    }
}
