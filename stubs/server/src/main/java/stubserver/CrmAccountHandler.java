// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Account openings (type 1287): the schools one is executed for (GET /business/crm/peschools,
 * name, currentPage: the kept schools whose name holds name, 20 a page; currentPage in the reply is
 * the page to load next), and the execution itself: the opening sent again with its id
 * (POST /business/message/add, MessagePair {message:{id, messageType 1287, state, data, replies}})
 * takes the state and data sent (the executor's place the state too) and keeps the replies with it;
 * MessageListResp {message, messages}. Other messages pass on.
 */
class CrmAccountHandler extends Area {

    static final int PAGE_SIZE = 20;
    private final GroupHandler groups;

    CrmAccountHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/crm/peschools", this::schools);
        server.route("POST", "/business/message/add", this::execute);
    }

    Reply schools(Req req) {
        if (user(req) == null) return notSignedIn();
        String key = req.param("name");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject s : store.list("schools")) {
            if (key == null || (str(s, "name") != null && str(s, "name").contains(key))) found.add(s);
        }
        int page = (int) Math.max(1, req.longParam(1, "currentPage"));
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(found.size(), from + PAGE_SIZE);
        boolean more = to < found.size();
        JsonObject reply = Reply.okObject();
        reply.add("schools", array(found.subList(from, to)));
        reply.addProperty("currentPage", more ? page + 1 : page);
        reply.addProperty("hasNextPage", more ? 1 : 0);
        return Reply.json(reply);
    }

    Reply execute(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : null;
        if (in == null || str(in, "id") == null || !"1287".equals(str(in, "messageType"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", str(in, "id"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such message");
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        if (str(in, "data") == null) return Reply.error(Reply.FAIL, "an execution needs its data");
        m.addProperty("state", str(in, "state"));
        m.addProperty("data", str(in, "data"));
        JsonArray replies = m.has("replies") && m.get("replies").isJsonArray() ? m.getAsJsonArray("replies") : new JsonArray();
        if (in.has("replies") && in.get("replies").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("replies")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("id", store.nextId());
                r.addProperty("userId", str(user, "id"));
                replies.add(r);
            }
        }
        m.add("replies", replies);
        // The executor's place among the opening's people takes the execution's state, which the executor's card reads.
        if (m.has("toUsers") && m.get("toUsers").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("toUsers")) {
                if (e.isJsonObject() && str(user, "id").equals(str(e.getAsJsonObject(), "userId"))
                        && "executor".equals(str(e.getAsJsonObject(), "type"))) {
                    e.getAsJsonObject().addProperty("status", str(in, "state"));
                }
            }
        }
        m.addProperty("modifyTime", System.currentTimeMillis());
        m.addProperty("ts", store.nextTs());
        store.put("messages", str(m, "id"), m);
        JsonObject reply = Reply.okObject();
        reply.add("message", m.deepCopy());
        // MessageListResp {messages}: the opening as its executor now sees it, which the app keeps.
        JsonArray messages = new JsonArray();
        messages.add(new MessageHandler(server).view(m, user));
        reply.add("messages", messages);
        return Reply.json(reply);
    }
}
