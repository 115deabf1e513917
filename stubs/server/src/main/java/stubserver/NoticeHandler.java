// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * A group's to-do notices for the signed-in member: each message of the group that another member
 * published after ts is one notice pointing at that message (MessageInfo2 {ts, messages}).
 */
class NoticeHandler extends Area {

    private final GroupHandler groups;

    NoticeHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/message/query/todolist", this::todoList);
    }

    Reply todoList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        String since = req.param("ts");
        long from = since == null ? 0 : Long.parseLong(since);
        long ts = from;
        JsonArray notices = new JsonArray();
        for (JsonObject m : store.list("messages")) {
            long mTs = num(m, "ts", 0);
            if (!str(group, "id").equals(str(m, "groupId")) || mTs <= from
                    || str(user, "id").equals(str(m, "fromUserId"))) {
                continue;
            }
            JsonObject n = new JsonObject();
            n.addProperty("id", num(m, "id", 0));
            n.addProperty("parentMsgId", str(m, "id"));
            n.addProperty("groupId", str(group, "number"));
            // The list shows the sender's name then the notice's title: the message's title, else its text.
            n.addProperty("title", str(m, "title") != null ? str(m, "title") : str(m, "content"));
            n.addProperty("content", str(m, "content"));
            n.addProperty("fromUserId", str(m, "fromUserId"));
            n.addProperty("fromUserName", str(m, "fromUserName"));
            n.addProperty("type", str(m, "type"));
            n.addProperty("msgType", str(m, "type"));
            n.addProperty("status", str(m, "status"));
            n.addProperty("createTime", str(m, "createTime"));
            notices.add(n);
            ts = Math.max(ts, mTs);
        }
        JsonObject reply = Reply.okObject();
        reply.add("messages", notices);
        reply.addProperty("ts", ts);
        return Reply.json(reply);
    }
}
