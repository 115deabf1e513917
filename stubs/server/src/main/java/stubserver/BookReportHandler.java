// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The library's book report (app "1150"): one tab a book type of the user's schools' books
 * ("books"), and a tab's table of those books. Other reports pass on to the routes after it.
 */
class BookReportHandler extends Area {

    private static final String BOOK_REPORT = "1150";
    private final GroupHandler groups;

    BookReportHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/summary/getBooksTab.json", this::tabs);
        server.route("GET", "/business/summary/getBookTableDetails.json", this::table);
    }

    /** ReportData {tabs:[{name, params:{type, schoolId}}]}: a tab a (school, book type). */
    Reply tabs(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (!BOOK_REPORT.equals(req.param("groupNumber"))) return null;
        List<String> schools = groups.groupIdsOf(str(user, "id"));
        Set<String> seen = new LinkedHashSet<String>();
        JsonArray tabs = new JsonArray();
        for (JsonObject b : store.list("books")) {
            String school = str(b, "schoolId");
            String type = str(b, "bookType");
            if (schools.contains(school) && seen.add(school + "/" + type)) {
                JsonObject params = new JsonObject();
                params.addProperty("type", type);
                params.addProperty("schoolId", school);
                JsonObject tab = new JsonObject();
                tab.addProperty("name", type);
                tab.add("params", params);
                tabs.add(tab);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("tabs", tabs);
        return Reply.json(reply);
    }

    /** ReportData {table:{title, columns, datas:[{columns:[name, author, publisher]}]}}. */
    Reply table(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        if (!BOOK_REPORT.equals(req.param("groupNumber"))) return null;
        String school = req.param("schoolId");
        String type = req.param("type");
        if (school == null || !groups.groupIdsOf(str(user, "id")).contains(school)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of this school");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject b : store.list("books")) {
            if (school.equals(str(b, "schoolId")) && (type == null || type.equals(str(b, "bookType")))) {
                JsonArray cells = new JsonArray();
                cells.add(str(b, "name"));
                cells.add(str(b, "author"));
                cells.add(str(b, "publisher"));
                JsonObject row = new JsonObject();
                row.add("columns", cells);
                rows.add(row);
            }
        }
        JsonArray columns = new JsonArray();
        columns.add("Name");
        columns.add("Author");
        columns.add("Publisher");
        JsonObject table = new JsonObject();
        table.addProperty("title", type);
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
