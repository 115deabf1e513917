// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the publish screens ask before a message is sent: the screens (class boards) a group
 * shows its notices on, counted from the screens kept for the group; and, once it is sent, who
 * has read it (the readers that the message detail path counts).
 */
class PublishHandler extends Area {

    private final GroupHandler groups;

    PublishHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/terminal/group/screens/{groupNumber}", this::groupScreens);
        server.route("GET", "/base/readed/status/{msgId}.json", this::readStatus);
    }

    /** GroupScreenResp {groupScreens, screenCount}: the screens bound to a group of the user. */
    Reply groupScreens(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.pathVars.get("groupNumber"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        List<JsonObject> screens = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("screens")) {
            if (str(group, "id").equals(str(s, "groupId"))) screens.add(s);
        }
        JsonObject reply = Reply.okObject();
        reply.add("groupScreens", array(screens));
        reply.addProperty("count", screens.size());
        reply.addProperty("screenCount", screens.size());
        return Reply.json(reply);
    }

    /** ReadStatus {readed:[ReadedUser]}: the members of the message's group who have read it. */
    Reply readStatus(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String msgId = req.pathVars.get("msgId");
        JsonObject m = store.get("messages", msgId);
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        List<JsonObject> readed = new ArrayList<JsonObject>();
        JsonObject readers = store.get("readers", msgId);
        if (readers != null) {
            for (com.google.gson.JsonElement e : readers.getAsJsonArray("userIds")) {
                JsonObject reader = store.get("users", e.getAsString());
                if (reader == null) continue;
                JsonObject r = new JsonObject();
                r.addProperty("msgId", Long.parseLong(msgId));
                r.addProperty("userId", Long.parseLong(str(reader, "id")));
                r.addProperty("name", str(reader, "name"));
                r.addProperty("avatar", str(reader, "avatar"));
                r.addProperty("readed", "1");
                readed.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("readed", array(readed));
        reply.addProperty("ts", store.nextTs());
        return Reply.json(reply);
    }
}
