// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Timetables: the school year's periods ("coursePeriods" {id, name, startTime, endTime}) and a
 * class's week drawn from the school's timetable cells ("courseCells", see SubstitutionHandler),
 * each lesson named by its course category.
 */
class TimetableHandler extends Area {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    TimetableHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/coursetable/periods", this::periods);
        server.route("GET", "/business/coursetable/class/{groupId}", this::classTable);
    }

    /** CourseTablePeriodResp {datas}: the periods, the latest first. */
    Reply periods(Req req) {
        if (user(req) == null) return notSignedIn();
        List<JsonObject> list = new ArrayList<>(store.list("coursePeriods"));
        list.sort((a, b) -> String.valueOf(str(b, "startTime")).compareTo(String.valueOf(str(a, "startTime"))));
        JsonObject reply = Reply.okObject();
        reply.add("datas", array(list));
        return Reply.json(reply);
    }

    /**
     * TimetableData {table {titles (the days), keys (the lesson numbers), datas (a row a lesson number, a
     * cell a day)}}: each lesson as its approved changes leave it on its day of the week from startDate on
     * (CourseSwapHandler.onDate).
     */
    Reply classTable(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.pathVars.get("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such class");
        CourseSwapHandler swaps = new CourseSwapHandler(server);
        List<JsonObject> cells = new ArrayList<>();
        int periods = 0;
        for (JsonObject c : store.list("courseCells")) {
            if (str(group, "id").equals(str(c, "groupId"))) {
                cells.add(c);
                periods = Math.max(periods, (int) num(c, "period", 0));
            }
        }
        JsonObject table = new JsonObject();
        JsonArray titles = new JsonArray();
        JsonArray keys = new JsonArray();
        JsonArray rows = new JsonArray();
        if (!cells.isEmpty()) {
            for (String d : DAYS) titles.add(d);
        }
        for (int p = 1; p <= periods; p++) {
            keys.add(String.valueOf(p));
            JsonArray row = new JsonArray();
            for (int d = 1; d <= DAYS.length; d++) {
                JsonObject lesson = new JsonObject();
                lesson.addProperty("week", String.valueOf(d));
                lesson.addProperty("courseOrder", p);
                for (JsonObject c : cells) {
                    if (num(c, "weekday", 0) == d && num(c, "period", 0) == p) {
                        JsonObject shown = swaps.onDate(c, CourseSwapHandler.dateOf(req.param("startDate"), d), null);
                        JsonObject course = store.get("categories", str(shown, "subjectId"));
                        lesson.addProperty("id", num(c, "id", 0));
                        lesson.addProperty("course", course == null ? null : str(course, "name"));
                        lesson.addProperty("courseName", course == null ? null : str(course, "name"));
                        lesson.addProperty("teacherNames", str(shown, "teacherName"));
                        lesson.addProperty("groupId", str(group, "number"));
                        lesson.addProperty("groupName", str(group, "name"));
                    }
                }
                row.add(lesson);
            }
            rows.add(row);
        }
        table.add("titles", titles);
        table.add("keys", keys);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }
}
