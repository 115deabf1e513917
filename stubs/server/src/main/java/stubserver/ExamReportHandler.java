// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exam results report of a group (type 1123): its tabs are the total and each subject that the
 * group's exam messages (msgJson {subjects, students [{name, scores}]}) hold; a tab's page sums
 * each student's scores of that tab over those exams, best first.
 */
class ExamReportHandler extends Area {

    ExamReportHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getTabInfo.json", this::tabs);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::page);
    }

    /** ReportTemplate {code, tabs [{name, params {type 2, reportType total|subject, queryType, level 1 (the group), version}, children [{name, params {reportType, queryType}}]}]}. */
    Reply tabs(Req req) {
        if (!"1123".equals(req.param("reportTabType"))) return null;
        List<JsonObject> exams = new ArrayList<>();
        Reply refused = exams(req, req.param("groupNumber"), exams);
        if (refused != null) return refused;
        JsonArray tabs = new JsonArray();
        tabs.add(tab("Total", "total", null));
        List<String> subjects = new ArrayList<>();
        for (JsonObject exam : exams) {
            for (JsonElement s : exam.getAsJsonArray("subjects")) {
                if (!subjects.contains(s.getAsString())) subjects.add(s.getAsString());
            }
        }
        for (String s : subjects) tabs.add(tab(s, "subject", s));
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    /** ReportData {code, table{title, columns [Name, tab], datas [{columns}]}}; requests naming a message pass on. */
    Reply page(Req req) {
        if (!"1123".equals(req.param("type")) || req.param("msgId") != null || req.param("templetId") != null) return null;
        // The exam report's pages send the group as groupId (noTempletReport 1); the summary
        // pages of a school's class row (its tab's child) send it as recordType.
        boolean summaryPage = !"1".equals(req.param("noTempletReport"));
        List<JsonObject> exams = new ArrayList<>();
        Reply refused = exams(req, summaryPage ? req.param("recordType") : req.param("groupId"), exams);
        if (refused != null) return refused;
        String subject = "subject".equals(req.param("reportType")) ? req.param("queryType") : null;
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonObject exam : exams) {
            List<String> subjects = new ArrayList<>();
            for (JsonElement s : exam.getAsJsonArray("subjects")) subjects.add(s.getAsString());
            for (JsonElement e : exam.getAsJsonArray("students")) {
                JsonObject student = e.getAsJsonObject();
                JsonArray scores = student.getAsJsonArray("scores");
                double sum = 0;
                for (int i = 0; i < scores.size(); i++) {
                    if (subject == null || subject.equals(subjects.get(i))) sum += scores.get(i).getAsDouble();
                }
                sums.merge(str(student, "name"), sum, Double::sum);
            }
        }
        List<Map.Entry<String, Double>> rows = new ArrayList<>(sums.entrySet());
        rows.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JsonArray datas = new JsonArray();
        for (Map.Entry<String, Double> r : rows) {
            JsonArray cells = new JsonArray();
            cells.add(r.getKey());
            double v = r.getValue();
            cells.add(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            datas.add(row);
        }
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add(subject != null ? subject : "Total");
        JsonObject table = new JsonObject();
        table.addProperty("title", subject != null ? subject : "Total");
        table.add("columns", columns);
        table.add("datas", datas);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** Fills the exam messages of the group that the signed-in user is a member of; else the refusal. */
    private Reply exams(Req req, String groupNumber, List<JsonObject> into) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groupNumber == null ? null : groups.findGroup(groupNumber);
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        for (JsonObject m : store.list("messages")) {
            if ("1123".equals(str(m, "type")) && str(group, "id").equals(str(m, "groupId"))
                    && str(m, "msgJson") != null) {
                into.add(JsonParser.parseString(str(m, "msgJson")).getAsJsonObject());
            }
        }
        return null;
    }

    private static JsonObject tab(String name, String reportType, String queryType) {
        JsonObject params = new JsonObject();
        params.addProperty("type", "2");
        params.addProperty("reportType", reportType);
        if (queryType != null) params.addProperty("queryType", queryType);
        params.addProperty("level", "1");
        params.addProperty("version", "2");
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.add("params", params);
        // The same as its one child, as a summary page's switch reads it.
        JsonObject childParams = new JsonObject();
        childParams.addProperty("reportType", reportType);
        if (queryType != null) childParams.addProperty("queryType", queryType);
        JsonObject child = new JsonObject();
        child.addProperty("name", name);
        child.add("params", childParams);
        JsonArray children = new JsonArray();
        children.add(child);
        tab.add("children", children);
        return tab;
    }
}
