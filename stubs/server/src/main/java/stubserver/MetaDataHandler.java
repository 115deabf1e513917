// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A school's settings kept as metadata {groupId, key, value} (such as m_notice_type, "1" for on):
 * set through the stub's own path (a school's administration sets them, outside the app) and read
 * by key (request 9748). An approval page reads the school's settings of its app type (such as
 * m_approve_signature, "1": the approver signs), a setting kept with an appType or for every app.
 */
class MetaDataHandler extends Area {

    MetaDataHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/metaData", this::set);
        server.route("GET", "/base/metadata/query/{schoolId}/{metaType}", this::query);
        server.route("GET", "/business/approve/metaData/{appType}/{schoolId}", this::appSettings);
    }

    /** ApprovalResp {code, metaDataList:[{groupId, key, value, appType}]}: the school's settings of the app type, or kept for every app. */
    Reply appSettings(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.pathVars.get("schoolId");
        String appType = req.pathVars.get("appType");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("metaDatas")) {
            if (school.equals(str(m, "groupId")) && (str(m, "appType") == null || appType.equals(str(m, "appType")))) {
                found.add(m);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("metaDataList", array(found));
        return Reply.json(reply);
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
