// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A school's settings kept as metadata {groupId, key, value} (such as m_notice_type, "1" for on):
 * set through the stub's own path (a school's administration sets them, outside the app) and read
 * by key (request 9748).
 */
class MetaDataHandler extends Area {

    MetaDataHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/metaData", this::set);
        server.route("GET", "/base/metadata/query/{schoolId}/{metaType}", this::query);
    }

    /** {groupId, key, value}: the school's setting of that key replaced. */
    Reply set(Req req) {
        JsonObject in = req.jsonObject();
        if (str(in, "groupId") == null || str(in, "key") == null) {
            return Reply.error(Reply.FAIL, "groupId and key are needed");
        }
        JsonObject m = in.deepCopy();
        m.addProperty("metaType", str(in, "key"));
        store.put("metaDatas", str(in, "groupId") + "/" + str(in, "key"), m);
        return Reply.ok();
    }

    /** MetaDataList {metaDataList:[{groupId, key, metaType, value}]}: the school's setting of the key, if set. */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        List<JsonObject> found = new ArrayList<JsonObject>();
        JsonObject m = store.get("metaDatas", req.pathVars.get("schoolId") + "/" + req.pathVars.get("metaType"));
        if (m != null) found.add(m);
        JsonObject reply = Reply.okObject();
        reply.add("metaDataList", array(found));
        return Reply.json(reply);
    }
}
