// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A message signed by a recipient with a drawn signature (SignDataResp {sign:{msgId, userId,
 * groupId, signFileId}}), kept in signs: one a message and signer, the latest signature kept.
 */
class SignHandler extends Area {

    SignHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/base/signed/add", this::add);
    }

    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement e = req.jsonObject().get("sign");
        if (e == null || !e.isJsonObject()) return Reply.error(Reply.FAIL, "no signature given");
        JsonObject in = e.getAsJsonObject();
        JsonObject message = store.get("messages", str(in, "msgId"));
        if (message == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(str(message, "groupId"));
        if (group == null || !groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of the message's group");
        if (str(in, "signFileId") == null) return Reply.error(Reply.FAIL, "no signature file");
        JsonObject sign = null;
        for (JsonObject s : store.list("signs")) {
            if (str(message, "id").equals(str(s, "msgId")) && str(user, "id").equals(str(s, "userId"))) sign = s;
        }
        if (sign == null) {
            sign = new JsonObject();
            sign.addProperty("id", store.nextId());
            sign.addProperty("msgId", str(message, "id"));
            sign.addProperty("userId", str(user, "id"));
        }
        sign.addProperty("groupId", str(in, "groupId"));
        sign.addProperty("signFileId", str(in, "signFileId"));
        sign.addProperty("signed", 1);
        sign.addProperty("createTime", now());
        store.put("signs", str(sign, "id"), sign);
        // MessageListResp {messages}: the signed message as its signer now sees it.
        JsonObject reply = Reply.okObject();
        JsonArray messages = new JsonArray();
        messages.add(new MessageHandler(server).view(message, user));
        reply.add("messages", messages);
        return Reply.json(reply);
    }
}
