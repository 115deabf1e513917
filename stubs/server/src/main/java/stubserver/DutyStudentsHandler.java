// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A class's duty students: its duty days are Monday to Friday of one week, or of two with the
 * double-week loop (m_class_duty_loop_type 2), each as a whole day (timeType "0") or as a morning
 * ("1") and an afternoon ("2") with m_class_duty_time_type 2. Each day keeps its students
 * (dutyStudents). A day sent back names its students: one not on duty that day is added, one
 * already on it is taken off (the app sends both with the same status).
 */
class DutyStudentsHandler extends Area {

    private static final String[] WEEKDAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday"};

    DutyStudentsHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/duty/days/query", this::days);
        server.route("POST", "/business/duty/days/add", this::change);
    }

    private String setting(JsonObject group, String type) {
        for (JsonObject m : store.list("dutyMeta")) {
            if (str(group, "id").equals(str(m, "groupId")) && type.equals(str(m, "metaType"))) return str(m, "obj");
        }
        return "1";
    }

    private static String key(JsonObject group, JsonObject day, String userId) {
        return str(group, "id") + ":" + str(day, "date") + ":" + str(day, "weekName") + ":" + str(day, "timeType")
                + ":" + userId;
    }

    /** groupId (id or number) -> TimetableResp {code, days [{date, weekName, timeType, cells [{userId, userName, avatar}]}]}. */
    Reply days(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject group = new GroupHandler(server).findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        int weeks = "2".equals(setting(group, "m_class_duty_loop_type")) ? 2 : 1;
        String[] halves = "2".equals(setting(group, "m_class_duty_time_type")) ? new String[]{"1", "2"} : new String[]{"0"};
        JsonArray days = new JsonArray();
        for (int w = 1; w <= weeks; w++) {
            for (String weekday : WEEKDAYS) {
                for (String half : halves) {
                    JsonObject day = new JsonObject();
                    day.addProperty("date", "Week " + w);
                    day.addProperty("weekName", weekday);
                    day.addProperty("timeType", half);
                    JsonArray cells = new JsonArray();
                    for (JsonObject d : store.list("dutyStudents")) {
                        if (!key(group, day, str(d, "userId")).equals(str(d, "key"))) continue;
                        JsonObject student = store.get("users", str(d, "userId"));
                        JsonObject cell = new JsonObject();
                        cell.addProperty("userId", str(d, "userId"));
                        cell.addProperty("userName", student != null ? str(student, "name") : null);
                        cell.addProperty("avatar", student != null ? str(student, "avatar") : null);
                        cells.add(cell);
                    }
                    day.add("cells", cells);
                    days.add(day);
                }
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("days", days);
        return Reply.json(reply);
    }

    /** TimetableResp {days [{date, weekName, timeType, cells [{userId, status}]}]}: each student in the sender's class toggled. */
    Reply change(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement days = req.jsonObject().get("days");
        if (days == null || !days.isJsonArray() || days.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no day given");
        }
        GroupHandler groups = new GroupHandler(server);
        for (JsonElement e : days.getAsJsonArray()) {
            JsonObject day = e.getAsJsonObject();
            JsonElement cells = day.get("cells");
            if (str(day, "date") == null || cells == null || !cells.isJsonArray() || cells.getAsJsonArray().size() == 0) {
                return Reply.error(Reply.FAIL, "a day and its students are needed");
            }
            for (JsonElement c : cells.getAsJsonArray()) {
                JsonObject student = store.get("users", str(c.getAsJsonObject(), "userId"));
                // The class is the one the sender and the student share.
                JsonObject group = null;
                for (JsonObject g : store.list("groups")) {
                    if (group == null && groups.isMember(g, user) && groups.isMember(g, student)) group = g;
                }
                if (group == null) return Reply.error(Reply.NOT_FOUND, "no class of the sender holds this student");
                String key = key(group, day, str(student, "id"));
                if (store.get("dutyStudents", key) != null) {
                    store.remove("dutyStudents", key);
                } else {
                    JsonObject kept = new JsonObject();
                    kept.addProperty("key", key);
                    kept.addProperty("groupId", str(group, "id"));
                    kept.addProperty("userId", str(student, "id"));
                    store.put("dutyStudents", key, kept);
                }
            }
        }
        return Reply.ok();
    }
}
