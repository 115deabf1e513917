// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * What other scanned codes ask for: a payment terminal's door (table "doors", keyed by client id,
 * opened for members of its group; each opening kept in "doorOpenings") and a sign sheet's
 * surface (table "signSheets", keyed by file id; each confirmed signer kept in "signs").
 */
class ScanResultHandler extends Area {

    ScanResultHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/terminal/vpos/door/status", this::doorStatus);
        server.route("POST", "/terminal/vpos/door/open", this::openDoor);
        server.route("GET", "/business/file/surface/{fileId}", this::surface);
        server.route("POST", "/business/file/surface/{fileId}/confirm", this::confirmSign);
    }

    /** A member of the group that the door belongs to may open it. */
    private boolean mayOpen(JsonObject user, JsonObject door) {
        return relation(str(user, "id"), str(door, "groupId")) != null;
    }

    private JsonObject relation(String userId, String groupId) {
        for (JsonObject r : store.list("relations")) {
            if (userId.equals(str(r, "userId")) && groupId != null && groupId.equals(str(r, "groupId"))
                    && !"d".equals(str(r, "status"))) {
                return r;
            }
        }
        return null;
    }

    private JsonObject door(Req req) {
        String clientId = req.param("clientId");
        JsonObject door = clientId == null ? null : store.get("doors", clientId);
        return door != null && door.has("terminalType") && str(door, "terminalType").equals(req.param("terminalType"))
                ? door : null;
    }

    /** OpenStatus {open}. */
    Reply doorStatus(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject door = door(req);
        if (door == null) return Reply.error(Reply.NOT_FOUND, "no such door");
        JsonObject reply = Reply.okObject();
        reply.addProperty("open", mayOpen(user, door));
        return Reply.json(reply);
    }

    Reply openDoor(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject door = door(req);
        if (door == null) return Reply.error(Reply.NOT_FOUND, "no such door");
        if (!mayOpen(user, door)) return Reply.error(Reply.FORBIDDEN, "no permission to open this door");
        JsonObject opening = new JsonObject();
        String id = String.valueOf(store.list("doorOpenings").size() + 1);
        opening.addProperty("id", id);
        opening.addProperty("clientId", str(door, "clientId"));
        opening.addProperty("userId", str(user, "id"));
        opening.addProperty("signTime", req.param("signTime"));
        opening.addProperty("time", now());
        store.put("doorOpenings", id, opening);
        return Reply.ok();
    }

    /** FileSurfaceResp {surface {title, content, buttonText, userInfo}}: userInfo is the scanning
     *  user's relation in the sheet's group; the button is offered until the user has signed. */
    Reply surface(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String fileId = req.pathVars.get("fileId");
        JsonObject sheet = store.get("signSheets", fileId);
        if (sheet == null) return Reply.error(Reply.NOT_FOUND, "no such file");
        JsonObject surface = new JsonObject();
        surface.addProperty("title", str(sheet, "title"));
        surface.addProperty("content", str(sheet, "content"));
        boolean signed = store.get("signs", fileId + "_" + str(user, "id")) != null;
        surface.addProperty("buttonText", signed ? null : str(sheet, "buttonText"));
        JsonObject member = relation(str(user, "id"), str(sheet, "groupId"));
        JsonObject info = new JsonObject();
        info.addProperty("userId", str(user, "id"));
        info.addProperty("name", member != null && str(member, "name") != null ? str(member, "name") : str(user, "name"));
        info.addProperty("avatar", str(user, "avatar"));
        surface.add("userInfo", info);
        JsonObject reply = Reply.okObject();
        reply.add("surface", surface);
        return Reply.json(reply);
    }

    /** Signs the user on the sheet once; members of its group only. */
    Reply confirmSign(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String fileId = req.pathVars.get("fileId");
        JsonObject sheet = store.get("signSheets", fileId);
        if (sheet == null) return Reply.error(Reply.NOT_FOUND, "no such file");
        if (relation(str(user, "id"), str(sheet, "groupId")) == null) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        String key = fileId + "_" + str(user, "id");
        if (store.get("signs", key) != null) return Reply.error(Reply.EXISTS, "already signed");
        JsonObject sign = new JsonObject();
        sign.addProperty("fileId", fileId);
        sign.addProperty("userId", str(user, "id"));
        sign.addProperty("time", now());
        store.put("signs", key, sign);
        JsonObject reply = Reply.okObject();
        reply.addProperty("msg", "signed");
        return Reply.json(reply);
    }
}
