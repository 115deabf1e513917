// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's mistake book: the groups of the user that hold praxis messages, and a group's
 * questions that its members answered wrong (the answers {@link PraxisHandler} keeps), each with
 * how many answered it wrong (joinCount) and the share that answered it right (rightRate); and the
 * book's summary (report "1272"): a tab a group, its table a row a member with the praxis answered
 * and the questions answered right.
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
        server.route("GET", "/business/summary/getBooksTab.json", this::summaryTabs);
        server.route("GET", "/business/summary/getBookTableDetails.json", this::summaryTable);
    }

    private boolean holdsPraxis(JsonObject m, JsonObject group) {
        JsonObject g = groups.findGroup(str(m, "groupId"));
        return g != null && str(g, "id").equals(str(group, "id")) && ("1069".equals(str(m, "type")) || "1047".equals(str(m, "type"))) && str(m, "content") != null;
    }

    /** The user's live groups that hold a praxis message. */
    private List<JsonObject> praxisGroups(JsonObject user) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject g : store.list("groups")) {
            if ("d".equals(str(g, "status")) || !groups.isMember(g, user)) continue;
            for (JsonObject m : store.list("messages")) {
                if (holdsPraxis(m, g)) {
                    found.add(g);
                    break;
                }
            }
        }
        return found;
    }

    /** PraxisListResp {code, datas:[{groupId, groupNumber, groupName, name}]}: the user's groups with praxis. */
    Reply groupList(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray datas = new JsonArray();
        for (JsonObject g : praxisGroups(user)) {
            JsonObject info = new JsonObject();
            info.addProperty("groupId", num(g, "id", 0));
            info.addProperty("groupNumber", str(g, "number"));
            info.addProperty("groupName", str(g, "name"));
            info.addProperty("name", str(g, "name"));
            datas.add(info);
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

    private static final String SUMMARY = "1272";

    /** groupNumber "1272": ReportData {tabs:[{name (a group's), params:{groupId}}]}: the user's groups with praxis. */
    Reply summaryTabs(Req req) {
        if (!SUMMARY.equals(req.param("groupNumber"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray tabs = new JsonArray();
        for (JsonObject g : praxisGroups(user)) {
            JsonObject params = new JsonObject();
            params.addProperty("groupId", str(g, "id"));
            JsonObject tab = new JsonObject();
            tab.addProperty("name", str(g, "name"));
            tab.add("params", params);
            tabs.add(tab);
        }
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    /** groupNumber "1272", groupId: ReportData {table:{title, columns, datas:[{columns:[name, answered/praxis, right/asked]}]}}. */
    Reply summaryTable(Req req) {
        if (!SUMMARY.equals(req.param("groupNumber"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray rows = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            int praxisCount = 0;
            int answered = 0;
            int asked = 0;
            int right = 0;
            for (JsonObject m : store.list("messages")) {
                if (!holdsPraxis(m, group)) continue;
                praxisCount++;
                JsonObject answer = store.get("praxisAnswers", str(m, "id") + ":" + str(r, "userId"));
                if (answer == null) continue;
                answered++;
                JsonElement questions = JsonParser.parseString(str(m, "content")).getAsJsonObject().get("questions");
                for (JsonElement q : questions == null ? new JsonArray() : questions.getAsJsonArray()) {
                    asked++;
                    if (PraxisRankHandler.answeredRight(q.getAsJsonObject(), answer)) right++;
                }
            }
            JsonArray cells = new JsonArray();
            cells.add(str(r, "name"));
            cells.add(answered + "/" + praxisCount);
            cells.add(right + "/" + asked);
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add("Answered");
        columns.add("Right");
        JsonObject table = new JsonObject();
        table.addProperty("title", str(group, "name"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
