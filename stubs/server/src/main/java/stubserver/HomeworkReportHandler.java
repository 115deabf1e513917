// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary pages of a group's homework (message types 1002 and 1003), worked out from the
 * answers kept (messages whose parentId is the homework) and their scores: the tabs of the page
 * (GET /business/summary/getTabInfo.json?reportTabType&groupNumber) and each tab's table
 * (GET /business/summary/getNewSummaryReport.json?recordType=group number&type&reportType[&msgId]):
 * reportType 1 who submitted, 2 who did not, 3 the members ranked by their answers' scores.
 * Other types pass on.
 */
class HomeworkReportHandler extends Area {

    HomeworkReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getTabInfo.json", this::tabs);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::report);
    }

    private static boolean isHomework(String type) {
        return "1002".equals(type) || "1003".equals(type);
    }

    /** ReportTemplate {code, tabs [{name, params {type "2", title}, children [{name, params {reportType}}]}]}. */
    Reply tabs(Req req) {
        String type = req.param("reportTabType");
        if (!isHomework(type)) return null;
        JsonObject group = memberGroup(req, req.param("groupNumber"));
        if (group == null) return refusal(req, req.param("groupNumber"));
        String title = str(group, "name");
        JsonArray tabs = new JsonArray();
        tabs.add(tab("Submissions", title, "Submitted", "1", "Not submitted", "2"));
        tabs.add(tab("Ranking", title, "Scores", "3"));
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    private static JsonObject tab(String name, String title, String... children) {
        JsonObject params = new JsonObject();
        params.addProperty("type", "2");
        params.addProperty("title", title);
        JsonArray list = new JsonArray();
        for (int i = 0; i < children.length; i += 2) {
            JsonObject childParams = new JsonObject();
            childParams.addProperty("reportType", children[i + 1]);
            JsonObject child = new JsonObject();
            child.addProperty("name", children[i]);
            child.add("params", childParams);
            list.add(child);
        }
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.add("params", params);
        tab.add("children", list);
        return tab;
    }

    /** ReportTemplate {code, table {title, columns, datas [{columns}]}}. */
    Reply report(Req req) {
        String type = req.param("type");
        // An app's templet report (templetId) is TempletReportHandler's.
        if (!isHomework(type) || req.param("templetId") != null) return null;
        JsonObject group = memberGroup(req, req.param("recordType"));
        if (group == null) return refusal(req, req.param("recordType"));
        String kind = req.param("reportType");
        if (!"1".equals(kind) && !"2".equals(kind) && !"3".equals(kind)) {
            return Reply.error(Reply.FAIL, "no such homework report");
        }
        List<JsonObject> homeworks = homeworks(group, type, req.param("msgId"));
        List<Object[]> rows = new ArrayList<Object[]>();
        for (JsonObject r : store.list("relations")) {
            if (!str(group, "id").equals(str(r, "groupId")) || "d".equals(str(r, "status"))) continue;
            String memberId = str(r, "userId");
            int submitted = 0;
            int missing = 0;
            long score = 0;
            for (JsonObject h : homeworks) {
                if (memberId.equals(str(h, "fromUserId"))) continue;
                JsonObject answer = answer(h, memberId);
                if (answer == null) {
                    missing++;
                } else {
                    submitted++;
                    JsonObject rating = answer.has("rating") ? answer.getAsJsonObject("rating") : null;
                    score += num(rating, "score", 0);
                }
            }
            long value = "1".equals(kind) ? submitted : "2".equals(kind) ? missing : score;
            if ("3".equals(kind) ? submitted > 0 : value > 0) {
                JsonObject member = store.get("users", memberId);
                rows.add(new Object[]{member != null ? str(member, "name") : memberId, value});
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        JsonArray columns = new JsonArray();
        if ("3".equals(kind)) columns.add("Rank");
        columns.add("Name");
        columns.add("1".equals(kind) ? "Submitted" : "2".equals(kind) ? "Not submitted" : "Score");
        JsonArray datas = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray cells = new JsonArray();
            if ("3".equals(kind)) cells.add(String.valueOf(i + 1));
            cells.add((String) rows.get(i)[0]);
            cells.add(String.valueOf(rows.get(i)[1]));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            datas.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(group, "name"));
        table.add("columns", columns);
        table.add("datas", datas);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** The group (by its number or id) when the request's user is a member of it, else null. */
    private JsonObject memberGroup(Req req, String groupNumber) {
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(groupNumber);
        return groups.isMember(group, user(req)) ? group : null;
    }

    private Reply refusal(Req req, String groupNumber) {
        if (user(req) == null) return notSignedIn();
        if (new GroupHandler(server).findGroup(groupNumber) == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        return Reply.error(Reply.FORBIDDEN, "not a member of this group");
    }

    /** The group's homework of the type, or the one named. */
    private List<JsonObject> homeworks(JsonObject group, String type, String msgId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("messages")) {
            if (type.equals(str(m, "type")) && str(group, "id").equals(str(m, "groupId")) && str(m, "parentId") == null
                    && (msgId == null || msgId.equals(str(m, "id")))) {
                list.add(m);
            }
        }
        return list;
    }

    private JsonObject answer(JsonObject homework, String userId) {
        for (JsonObject m : store.list("messages")) {
            if (str(homework, "id").equals(str(m, "parentId")) && userId.equals(str(m, "fromUserId"))) return m;
        }
        return null;
    }
}
