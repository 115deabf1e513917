// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Enrolments of an enrol message (type 1055): each enrolment (table enrollments: msgId, userId,
 * name, state, url of its web form) is counted by audit state for the message's publisher and
 * listed a state at a time.
 */
class EnrollHandler extends Area {
    private static final String[] STATES = {"Waiting for audit", "Passed", "Refused"};

    EnrollHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/category/getParticipantSummary.json", this::summary);
        server.route("GET", "/business/category/getParticipantList.json", this::list);
    }

    private JsonObject ownMessage(Req req, JsonObject user) {
        JsonObject m = store.get("messages", req.param("id"));
        return m != null && str(user, "id").equals(str(m, "fromUserId")) ? m : null;
    }

    /** CountListResp {datas:[{type (the audit state), key (its name), count}]}. */
    Reply summary(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = ownMessage(req, user);
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such enrolment");
        Map<Integer, Integer> counts = new TreeMap<>();
        for (JsonObject e : store.list("enrollments")) {
            if (str(m, "id").equals(str(e, "msgId"))) {
                counts.merge((int) num(e, "state", 0), 1, Integer::sum);
            }
        }
        JsonArray datas = new JsonArray();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("type", String.valueOf(c.getKey()));
            item.addProperty("key", STATES[c.getKey()]);
            item.addProperty("count", c.getValue());
            datas.add(item);
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        return Reply.json(reply);
    }

    /** PageResult {datas:[{name, url, userId}], currentPage, hasNextPage}: of one state, or named like arg3. */
    Reply list(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = ownMessage(req, user);
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such enrolment");
        String type = req.param("type");
        String keyword = req.param("arg3");
        JsonArray datas = new JsonArray();
        for (JsonObject e : store.list("enrollments")) {
            if (!str(m, "id").equals(str(e, "msgId"))) continue;
            if (type != null && !type.isEmpty() && !type.equals(str(e, "state"))) continue;
            if (keyword != null && !keyword.isEmpty() && !str(e, "name").contains(keyword)) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("name", str(e, "name"));
            entry.addProperty("url", str(e, "url"));
            entry.addProperty("userId", num(e, "userId", 0));
            datas.add(entry);
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        reply.addProperty("currentPage", 1);
        reply.addProperty("hasNextPage", 0);
        return Reply.json(reply);
    }
}
