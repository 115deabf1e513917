// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The send report of a text message to a class (GroupReceiverResp): each member of the class
 * the message went to (those its targets name, or the whole class when it names none or the
 * class), status "1" when the member has a mobile number to text, "0" when not.
 * No text is sent: the report is what a text gateway would answer for those numbers.
 */
class SmsReportHandler extends Area {

    SmsReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/base/sms/query/sendreport", this::classReport);
    }

    /** msgId, groupId (the class's number or id): {receivers:[{userId, userName, mobile, status, groupId, name}]}. */
    Reply classReport(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject message = store.get("messages", req.param("msgId"));
        if (message == null) {
            return Reply.error(Reply.NOT_FOUND, "no such message");
        }
        String group = req.param("groupId");
        if (group == null) {
            return Reply.error(Reply.FAIL, "a class is needed");
        }
        JsonArray targets = targets(message);
        JsonArray receivers = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if ((group.equals(str(r, "groupNumber")) || group.equals(str(r, "groupId"))) && "1".equals(str(r, "status"))
                    && reaches(targets, r)) {
                JsonObject s = new JsonObject();
                s.addProperty("userId", str(r, "userId"));
                s.addProperty("userName", str(r, "name"));
                s.addProperty("mobile", str(r, "mobile"));
                s.addProperty("status", str(r, "mobile") == null ? "0" : "1");
                s.addProperty("groupId", str(r, "groupId"));
                s.addProperty("name", str(r, "groupName"));
                s.addProperty("smsId", str(message, "id"));
                receivers.add(s);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("receivers", receivers);
        return Reply.json(reply);
    }

    /** The receivers a text message names (its extension's targets), or null when it names none. */
    static JsonArray targets(JsonObject message) {
        String extension = str(message, "extension");
        if (extension == null || !extension.trim().startsWith("{")) return null;
        JsonObject e = JsonParser.parseString(extension).getAsJsonObject();
        JsonArray targets = e.has("targets") && e.get("targets").isJsonArray() ? e.getAsJsonArray("targets") : null;
        return targets == null || targets.size() == 0 ? null : targets;
    }

    /** Whether a member (a relation) is among the targets: named, or its class is (no targets: all). */
    static boolean reaches(JsonArray targets, JsonObject relation) {
        if (targets == null) return true;
        String groupId = str(relation, "groupId");
        for (JsonElement t : targets) {
            JsonObject o = t.getAsJsonObject();
            String to = str(o, "userId");
            String in = str(o, "groupId");
            if (to != null && (in == null || in.equals(groupId))
                    && (to.equals(str(relation, "userId")) || to.equals(groupId))) {
                return true;
            }
        }
        return false;
    }
}
