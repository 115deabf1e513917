// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of an exam message (type 1123): the school's exam system sends them as a message
 * whose msgJson holds {subjects [name], students [{name, scores [one per subject]}]}; its detail
 * (report type 1123, msgId) is the table of those results with each student's total, best first.
 */
class ExamHandler extends Area {

    ExamHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::results);
    }

    /** ReportData {code, table{title, columns [Name, subjects..., Total], datas}}; other types pass on. */
    Reply results(Req req) {
        if (!"1123".equals(req.param("reportType"))) return null;
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null || !"1123".equals(str(m, "type"))) return Reply.error(Reply.NOT_FOUND, "no such exam");
        GroupHandler groups = new GroupHandler(server);
        if (!groups.isMember(groups.findGroup(str(m, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        }
        JsonObject exam = JsonParser.parseString(str(m, "msgJson")).getAsJsonObject();
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.addAll(exam.getAsJsonArray("subjects"));
        columns.add("Total");
        List<JsonObject> students = new ArrayList<>();
        for (JsonElement e : exam.getAsJsonArray("students")) {
            students.add(e.getAsJsonObject());
        }
        students.sort((a, b) -> Double.compare(total(b), total(a)));
        JsonArray rows = new JsonArray();
        for (JsonObject s : students) {
            JsonArray cells = new JsonArray();
            cells.add(str(s, "name"));
            for (JsonElement score : s.getAsJsonArray("scores")) {
                cells.add(score.getAsString());
            }
            double total = total(s);
            cells.add(total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(m, "title"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    private static double total(JsonObject student) {
        double sum = 0;
        for (JsonElement score : student.getAsJsonArray("scores")) {
            sum += score.getAsDouble();
        }
        return sum;
    }
}
