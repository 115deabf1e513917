// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Substitute teachers for a timetable cell. The school's timetable is kept by its administration
 * in "courseCells" ({id, groupId (a class), weekday, period, teacherId, teacherName, subjectId});
 * a class belongs to the school its parentId names.
 */
class SubstitutionHandler extends Area {

    SubstitutionHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/coursetable/substitution/users/{cellId}", this::users);
    }

    private String schoolOf(String classId) {
        JsonObject g = store.get("groups", classId);
        return g == null ? classId : str(g, "parentId") != null ? str(g, "parentId") : str(g, "id");
    }

    /**
     * SubstitutionCourseUserResp {datas [{userId, name, courseId}]}: the school's teachers (of the
     * subject, when one is asked) who teach nothing at the cell's weekday and period.
     */
    Reply users(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject cell = store.get("courseCells", req.pathVars.get("cellId"));
        if (cell == null) return Reply.error(Reply.NOT_FOUND, "no such timetable cell");
        String school = schoolOf(str(cell, "groupId"));
        String subject = req.param("subjectId");
        Set<String> busy = new HashSet<>();
        Map<String, JsonObject> teachers = new LinkedHashMap<>();
        for (JsonObject c : store.list("courseCells")) {
            if (!school.equals(schoolOf(str(c, "groupId")))) continue;
            if (str(cell, "weekday").equals(str(c, "weekday")) && str(cell, "period").equals(str(c, "period"))) {
                busy.add(str(c, "teacherId"));
            }
            if (subject == null || subject.equals(str(c, "subjectId"))) {
                JsonObject u = new JsonObject();
                u.addProperty("userId", str(c, "teacherId"));
                u.addProperty("name", str(c, "teacherName"));
                u.addProperty("courseId", str(c, "subjectId"));
                teachers.putIfAbsent(str(c, "teacherId"), u);
            }
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : teachers.entrySet()) {
            if (!busy.contains(e.getKey())) out.add(e.getValue());
        }
        JsonObject reply = Reply.okObject();
        reply.add("datas", out);
        return Reply.json(reply);
    }
}
