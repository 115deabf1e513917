// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Live rooms (live lessons, cloud classrooms, video meetings): the signature a member enters the
 * RTC room with, and the comments kept for a room (its message): with a broker, the server's
 * client hears the rooms' channel "sys/streaming" and keeps each comment published there.
 */
class LiveRoomHandler extends Area {
    /** The RTC application this server signs for, and its key (this server's own settings). */
    static final int SDK_APP_ID = 1400000000;
    private static final byte[] SDK_KEY = "stub-server-rtc-key".getBytes(StandardCharsets.UTF_8);
    private static final long SIG_SECONDS = 24 * 3600;

    LiveRoomHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/videomeeting/getTrtcToken.json", this::token);
        server.route("GET", "/business/videomeeting/getReplyList.json", this::replies);
        // The rooms' channel: members publish their comments and commands on "sys/streaming".
        if (server.getMqttUri() != null) {
            server.pusher().subscribe("sys/streaming", (topic, message) ->
                    keepComment(new String(message.getPayload(), StandardCharsets.UTF_8)));
        }
    }

    /** Keeps a comment (a reply with its room's msgId and a text, no command "action"). */
    void keepComment(String payload) {
        JsonObject in;
        try {
            in = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return;
        }
        if (in.has("action") || str(in, "msgId") == null || str(in, "content") == null) {
            return;
        }
        store.put("liveReplies", String.valueOf(store.nextId()), in);
    }

    /** VideoMeetingInfo {code, userSig:{userSig, appId}}; only for the caller's own RTC id ("a" + user id). */
    Reply token(Req req) throws Exception {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String rtcUserId = req.param("buildTrtcUserId");
        if (!("a" + str(user, "id")).equals(rtcUserId)) {
            return Reply.error(Reply.FORBIDDEN, "a signature is given for the caller's own RTC id only");
        }
        long expires = System.currentTimeMillis() / 1000 + SIG_SECONDS;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SDK_KEY, "HmacSHA256"));
        String signed = SDK_APP_ID + ":" + rtcUserId + ":" + expires;
        String sig = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        JsonObject userSig = new JsonObject();
        userSig.addProperty("userSig", expires + "." + sig);
        userSig.addProperty("appId", SDK_APP_ID);
        JsonObject reply = Reply.okObject();
        reply.add("userSig", userSig);
        return Reply.json(reply);
    }

    /** VideoMeetingInfo {code, replies (newest first), replyCount}: the comments kept for the room's message (albeId). */
    Reply replies(Req req) throws Exception {
        if (user(req) == null) return notSignedIn();
        String roomId = req.param("albeId");
        if (store.get("messages", roomId) == null) return Reply.error(Reply.NOT_FOUND, "no such room");
        JsonArray replies = new JsonArray();
        for (JsonObject r : store.list("liveReplies")) {
            if (roomId.equals(str(r, "msgId"))) {
                replies.add(r);
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = replies.size() - 1; i >= 0; i--) {
            newestFirst.add(replies.get(i));
        }
        JsonObject reply = Reply.okObject();
        reply.add("replies", newestFirst);
        reply.addProperty("replyCount", replies.size());
        return Reply.json(reply);
    }
}
