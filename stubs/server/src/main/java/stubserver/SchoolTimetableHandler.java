// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A school's whole timetable, drawn from its classes' timetable cells ("courseCells", see
 * SubstitutionHandler; a cell may name its "place") in one of three views: type 1 a row a class,
 * 2 a row a teacher, 3 a row a place; a column a weekday and lesson number.
 */
class SchoolTimetableHandler extends Area {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final String[] LABELS = {"Class", "Teacher", "Place"};

    SchoolTimetableHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/coursetable/query", this::query);
    }

    /**
     * TableResp {table {titles (the row label, then "Mon 1"...), datas (a row a class, teacher or
     * place: first its name as courseName, then a cell a column {courseName, teacherNames, groupName, place})}}.
     */
    Reply query(Req req) {
        if (user(req) == null) return notSignedIn();
        String school = req.param("schoolId");
        int type = (int) Math.max(1, Math.min(3, parseType(req.param("type"))));
        if (school == null || store.get("groups", school) == null) return Reply.error(Reply.NOT_FOUND, "no such school");
        TreeSet<Long> slots = new TreeSet<>();
        Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
        for (JsonObject c : store.list("courseCells")) {
            JsonObject group = store.get("groups", str(c, "groupId"));
            if (group == null || !(school.equals(str(group, "parentId")) || school.equals(str(group, "id")))) continue;
            String key = type == 1 ? str(group, "name") : type == 2 ? str(c, "teacherName") : str(c, "place");
            if (key == null) continue;
            slots.add(num(c, "weekday", 0) * 100 + num(c, "period", 0));
            rows.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
        }
        JsonArray titles = new JsonArray();
        JsonArray datas = new JsonArray();
        if (!rows.isEmpty()) {
            titles.add(LABELS[type - 1]);
            for (long s : slots) titles.add(DAYS[(int) Math.max(0, Math.min(6, s / 100 - 1))] + " " + s % 100);
        }
        for (Map.Entry<String, List<JsonObject>> row : rows.entrySet()) {
            JsonArray cells = new JsonArray();
            JsonObject name = new JsonObject();
            name.addProperty("courseName", row.getKey());
            cells.add(name);
            for (long s : slots) {
                JsonObject cell = new JsonObject();
                for (JsonObject c : row.getValue()) {
                    if (num(c, "weekday", 0) * 100 + num(c, "period", 0) != s) continue;
                    JsonObject course = store.get("categories", str(c, "subjectId"));
                    cell.addProperty("courseName", course == null ? null : str(course, "name"));
                    cell.addProperty("teacherNames", str(c, "teacherName"));
                    cell.addProperty("groupName", str(store.get("groups", str(c, "groupId")), "name"));
                    cell.addProperty("place", str(c, "place"));
                }
                cells.add(cell);
            }
            datas.add(cells);
        }
        JsonObject table = new JsonObject();
        table.add("titles", titles);
        table.add("datas", datas);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    private static long parseType(String type) {
        try {
            return type == null ? 1 : Long.parseLong(type);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
