// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Faces kept for brushing in (FaceDetectServer): a user's captured face is kept by user in table
 * "faces" ({userId, face (the uploaded file's id), modifyTime}); the list shows the signed-in
 * user with the faces kept for them.
 */
class FaceHandler extends Area {

    FaceHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/facedetect/users", this::users);
        server.route("POST", "/business/facedetect/modify", this::modify);
    }

    /** FaceDetectResp {detects:[{userId, name, userType, faces:[{id, userId, face, modifyTime}]}]}. */
    Reply users(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject item = new JsonObject();
        item.addProperty("userId", Long.parseLong(str(user, "id")));
        item.addProperty("name", str(user, "name"));
        item.addProperty("userType", str(user, "userType"));
        JsonArray faces = new JsonArray();
        JsonObject kept = store.get("faces", str(user, "id"));
        if (kept != null) faces.add(kept);
        item.add("faces", faces);
        JsonArray detects = new JsonArray();
        detects.add(item);
        JsonObject reply = Reply.okObject();
        reply.add("detects", detects);
        return Reply.json(reply);
    }

    /** FaceDetectResp {detects:[{userId, face}]}: the user's own face is kept (replacing an earlier one). */
    Reply modify(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonElement list = body.get("detects");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no face given");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            if (!str(user, "id").equals(str(in, "userId"))) return Reply.error(Reply.FORBIDDEN, "not your face");
            if (str(in, "face") == null) return Reply.error(Reply.FAIL, "no face given");
            JsonObject face = new JsonObject();
            face.addProperty("id", store.nextId());
            face.addProperty("userId", str(user, "id"));
            face.addProperty("face", str(in, "face"));
            face.addProperty("modifyTime", now());
            store.put("faces", str(user, "id"), face);
        }
        return Reply.json(Reply.okObject());
    }
}
