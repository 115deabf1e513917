package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A teacher's mistake book: the groups of the user that hold praxis messages, and a group's
 * questions that its members answered wrong (the answers {@link PraxisHandler} keeps), each with
 * how many answered it wrong (joinCount) and the share that answered it right (rightRate).
 */
class PraxisMistakeHandler extends Area {
    private final GroupHandler groups;

    PraxisMistakeHandler(StubServer server) {
        super(server);
        groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/praxis/getMistakeAnswerGroups.json", this::groupList);
        server.route("GET", "/business/praxis/getMistakeAnswerByGroup.json", this::byGroup);
    }

    private boolean holdsPraxis(JsonObject m, JsonObject group) {
        JsonObject g = groups.findGroup(str(m, "groupId"));
        return g != null && str(g, "id").equals(str(group, "id")) && "1069".equals(str(m, "type")) && str(m, "content") != null;
    }

    /** PraxisListResp {code, datas:[{groupId, groupNumber, groupName, name}]}: the user's groups with praxis. */
    Reply groupList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray datas = new JsonArray();
        for (JsonObject g : store.list("groups")) {
            if ("d".equals(str(g, "status")) || !groups.isMember(g, user)) continue;
            for (JsonObject m : store.list("messages")) {
                if (holdsPraxis(m, g)) {
                    JsonObject info = new JsonObject();
                    info.addProperty("groupId", num(g, "id", 0));
                    info.addProperty("groupNumber", str(g, "number"));
                    info.addProperty("groupName", str(g, "name"));
                    info.addProperty("name", str(g, "name"));
                    datas.add(info);
                    break;
                }
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", datas);
        return Reply.json(reply);
    }

    /** mGroupId (a group id): PraxisListResp {code, questions, count, currentPage, hasNextPage 0}. */
    Reply byGroup(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("mGroupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray questions = new JsonArray();
        for (JsonObject m : store.list("messages")) {
            if (!holdsPraxis(m, group)) continue;
            JsonObject praxis = JsonParser.parseString(str(m, "content")).getAsJsonObject();
            JsonElement list = praxis.get("questions");
            if (list == null || !list.isJsonArray()) continue;
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject q = e.getAsJsonObject();
                int answered = 0;
                int wrong = 0;
                for (JsonObject a : store.list("praxisAnswers")) {
                    if (!str(m, "id").equals(str(a, "msgId"))) continue;
                    answered++;
                    if (!PraxisRankHandler.answeredRight(q, a)) wrong++;
                }
                if (wrong == 0) continue;
                JsonObject item = q.deepCopy();
                item.addProperty("joinCount", wrong);
                item.addProperty("rightRate", (answered - wrong) / (float) answered);
                questions.add(item);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("questions", questions);
        reply.addProperty("count", questions.size());
        reply.addProperty("currentPage", req.longParam(0, "subjectId"));
        reply.addProperty("hasNextPage", 0);
        return Reply.json(reply);
    }
}
