// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A praxis message's rank: its group's members who answered (the answers {@link PraxisHandler}
 * keeps), most questions right first, then the members who have not answered yet.
 */
class PraxisRankHandler extends Area {
    private final GroupHandler groups;

    PraxisRankHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/praxis/getPraxisRank.json", this::rank);
    }

    private static JsonArray list(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** How many of the praxis's questions the answer got right. */
    private static int right(JsonObject praxis, JsonObject answer) {
        int right = 0;
        for (JsonElement e : list(praxis, "questions")) {
            if (answeredRight(e.getAsJsonObject(), answer)) right++;
        }
        return right;
    }

    /** Whether the answer chose question q's options marked isCorrent 1, no more, no fewer. */
    static boolean answeredRight(JsonObject q, JsonObject answer) {
        JsonArray chosen = new JsonArray();
        for (JsonElement a : list(answer, "questions")) {
            if (str(q, "id").equals(str(a.getAsJsonObject(), "id"))) chosen = list(a.getAsJsonObject(), "options");
        }
        boolean ok = chosen.size() > 0;
        for (JsonElement o : list(q, "options")) {
            boolean picked = false;
            for (JsonElement c : chosen) {
                if (str(o.getAsJsonObject(), "id").equals(str(c.getAsJsonObject(), "id"))) picked = true;
            }
            if ((num(o.getAsJsonObject(), "isCorrent", 0) == 1) != picked) ok = false;
        }
        return ok;
    }

    /** PraxisReport {code, praxis:{title, datas:[{userId, name, value (right/questions), status, readStatus}]}}. */
    Reply rank(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String msgId = req.param("praxisId");
        JsonObject m = msgId == null ? null : store.get("messages", msgId);
        JsonObject group = m == null ? null : groups.findGroup(str(m, "groupId"));
        if (group == null || str(m, "content") == null) return Reply.error(Reply.NOT_FOUND, "no such praxis");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonObject praxis = JsonParser.parseString(str(m, "content")).getAsJsonObject();
        int questions = list(praxis, "questions").size();
        List<JsonObject> answered = new ArrayList<JsonObject>();
        List<JsonObject> waiting = new ArrayList<JsonObject>();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            JsonObject answer = store.get("praxisAnswers", msgId + ":" + str(r, "userId"));
            JsonObject item = new JsonObject();
            item.addProperty("userId", str(r, "userId"));
            item.addProperty("name", str(r, "name"));
            item.addProperty("status", answer != null ? "1" : "0");
            item.addProperty("readStatus", answer != null ? "1" : "0");
            if (answer == null) {
                waiting.add(item);
                continue;
            }
            int right = right(praxis, answer);
            item.addProperty("value", right + "/" + questions);
            int at = 0;
            while (at < answered.size() && Integer.parseInt(str(answered.get(at), "value").split("/")[0]) >= right) at++;
            answered.add(at, item);
        }
        answered.addAll(waiting);
        JsonObject info = new JsonObject();
        info.addProperty("title", str(praxis, "title"));
        info.add("datas", array(answered));
        JsonObject reply = Reply.okObject();
        reply.add("praxis", info);
        return Reply.json(reply);
    }
}
