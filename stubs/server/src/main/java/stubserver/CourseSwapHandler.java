// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Objects;

/**
 * Course swaps: a teacher's own lessons in a school's timetable ("courseCells", see
 * SubstitutionHandler) for a period, and the changes applied to them ("courseChanges"
 * {id, groupNumber, userId, type (1 adjust, 2 substitute), sourceId, date, targetId,
 * substituteUserId, substituteCourseId, startDate, endDate, published, approveStatus}) before the
 * swap message is published. A lesson is exchanged within its class's table; unpublished changes
 * may be reverted. Registered before MessageHandler: a swap message (templateId 1234) takes its
 * changes along, and its approvers' reviews (ApprovalHandler.review) give them their verdict.
 */
class CourseSwapHandler extends Area {

    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    CourseSwapHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/coursetable/change/apply", this::apply);
        server.route("POST", "/business/coursetable/change/revert/{id}", this::revert);
        server.route("GET", "/business/coursetable/exchange/{cellId}", this::exchange);
        server.route("GET", "/business/coursetable/{id}", this::table);
        server.route("POST", "/business/message/add", this::publish);
    }

    /** The date of a weekday (1 Monday) in the week from start on, or null without a start. */
    static String dateOf(String start, long weekday) {
        if (start == null) return null;
        LocalDate d = LocalDate.parse(start.substring(0, 10));
        while (d.getDayOfWeek().getValue() != weekday) d = d.plusDays(1);
        return d.toString();
    }

    /**
     * CourseTable {code, table {titles (the days), keys (the lesson numbers), datas (a row a lesson
     * number, a cell a day: {id, course, groupName, userName, week, courseOrder, date} or null, its
     * course and teacher as its changes leave them on its date)}}: the user's lessons in the school's classes;
     * for a lesson's id, its class's week as the exchange path gives.
     */
    Reply table(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String school = req.pathVars.get("id");
        if (store.get("groups", school) == null) {
            // A lesson's id: its class's week of those dates, to move the lesson into (another week's).
            JsonObject lesson = store.get("courseCells", school);
            return lesson == null ? null : classWeek(lesson, req.param("startDate"), str(user, "id"));
        }
        String start = req.param("startDate");
        JsonArray titles = new JsonArray();
        JsonArray keys = new JsonArray();
        JsonArray rows = new JsonArray();
        long periods = 0;
        for (JsonObject c : store.list("courseCells")) {
            JsonObject g = store.get("groups", str(c, "groupId"));
            if (g != null && school.equals(str(g, "parentId")) && str(user, "id").equals(str(c, "teacherId"))) {
                periods = Math.max(periods, num(c, "period", 0));
            }
        }
        if (periods > 0) for (String d : DAYS) titles.add(d);
        for (long p = 1; p <= periods; p++) {
            keys.add(String.valueOf(p));
            JsonArray row = new JsonArray();
            for (long d = 1; d <= DAYS.length; d++) {
                JsonObject cell = null;
                for (JsonObject c : store.list("courseCells")) {
                    JsonObject g = store.get("groups", str(c, "groupId"));
                    if (g == null || !school.equals(str(g, "parentId")) || !str(user, "id").equals(str(c, "teacherId"))
                            || num(c, "weekday", 0) != d || num(c, "period", 0) != p) continue;
                    JsonObject course = store.get("categories", str(c, "subjectId"));
                    cell = new JsonObject();
                    cell.addProperty("id", num(c, "id", 0));
                    cell.addProperty("course", course == null ? null : str(course, "name"));
                    cell.addProperty("groupName", str(g, "name"));
                    cell.addProperty("userName", str(c, "teacherName"));
                    cell.addProperty("week", String.valueOf(d));
                    cell.addProperty("courseOrder", p);
                    cell.addProperty("date", dateOf(start, d));
                    applyChanges(cell, c, str(user, "id"));
                }
                row.add(cell == null ? JsonNull.INSTANCE : cell);
            }
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("titles", titles);
        table.add("keys", keys);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** The cell's course and teacher as the lesson's changes leave them on the cell's date (onDate). */
    private void applyChanges(JsonObject cell, JsonObject lesson, String viewer) {
        JsonObject shown = onDate(lesson, str(cell, "date"), viewer);
        if (shown == lesson) return;
        JsonObject course = store.get("categories", str(shown, "subjectId"));
        cell.addProperty("course", course == null ? null : str(course, "name"));
        cell.addProperty("userName", str(shown, "teacherName"));
    }

    /**
     * The lesson (courseCells) as its stored changes leave it on a date: a substitution shows its
     * substitute as the teacher; an exchange shows, at each of its two lessons' dates (the source's
     * in the change's week, the target's its date), the other lesson's course and teacher; else the
     * lesson itself. A change counts once approved (approveStatus 4, not 5 refused nor none pending),
     * and for its author (viewer) while still unpublished, as the page reloads the table to show it.
     */
    JsonObject onDate(JsonObject lesson, String date, String viewer) {
        JsonObject shown = lesson;
        for (JsonObject change : store.list("courseChanges")) {
            if (!"4".equals(str(change, "approveStatus"))
                    && (str(change, "published") != null || viewer == null || !viewer.equals(str(change, "userId")))) continue;
            if ("2".equals(str(change, "type")) && str(lesson, "id").equals(str(change, "sourceId"))
                    && Objects.equals(date, str(change, "date"))) {
                for (JsonObject other : store.list("courseCells")) {
                    if (str(change, "substituteUserId").equals(str(other, "teacherId"))) {
                        shown = shown.deepCopy();
                        shown.addProperty("teacherName", str(other, "teacherName"));
                    }
                }
            } else if ("1".equals(str(change, "type"))) {
                JsonObject source = store.get("courseCells", str(change, "sourceId"));
                JsonObject target = store.get("courseCells", str(change, "targetId"));
                if (source == null || target == null) continue;
                if (str(lesson, "id").equals(str(source, "id"))
                        && Objects.equals(date, dateOf(str(change, "startDate"), num(source, "weekday", 1)))) {
                    shown = target;
                } else if (str(lesson, "id").equals(str(target, "id")) && Objects.equals(date, str(change, "date"))) {
                    shown = source;
                }
            }
        }
        return shown;
    }

    /**
     * The verdict of a reviewed swap message (1234) kept with its changes (its jsonData's ids) as
     * approveStatus: 5 once an approver refused, 4 once every approver agreed; else they stay pending.
     */
    void judge(JsonObject message) {
        String verdict = null;
        boolean allAgreed = true;
        if (message.has("toUsers") && message.get("toUsers").isJsonArray()) {
            for (JsonElement e : message.getAsJsonArray("toUsers")) {
                if (!e.isJsonObject() || !"to".equals(str(e.getAsJsonObject(), "type"))) continue;
                String status = str(e.getAsJsonObject(), "status");
                if ("5".equals(status)) verdict = "5";
                allAgreed &= "4".equals(status);
            }
        }
        if (verdict == null && allAgreed) verdict = str(message, "approveStatus");
        if (!"4".equals(verdict) && !"5".equals(verdict) || str(message, "jsonData") == null) return;
        for (JsonElement e : JsonParser.parseString(str(message, "jsonData")).getAsJsonArray()) {
            JsonObject change = store.get("courseChanges", str(e.getAsJsonObject(), "id"));
            if (change == null) continue;
            change.addProperty("approveStatus", verdict);
            store.put("courseChanges", str(change, "id"), change);
        }
    }

    /** ChangeApply {groupNumber, userId, detail {...}}: kept when its lesson exists and a substitution names its teacher. */
    Reply apply(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject body = req.jsonObject();
        JsonObject detail = body == null || !body.has("detail") ? null : body.getAsJsonObject("detail");
        if (detail == null || store.get("courseCells", str(detail, "sourceId")) == null) {
            return Reply.error(Reply.NOT_FOUND, "no such lesson");
        }
        if ("2".equals(str(detail, "type")) && str(detail, "substituteUserId") == null) {
            return Reply.error(Reply.FAIL, "no substitute teacher");
        }
        JsonObject kept = detail.deepCopy();
        String id = String.valueOf(store.nextId());
        kept.addProperty("id", id);
        kept.addProperty("groupNumber", str(body, "groupNumber"));
        store.put("courseChanges", id, kept);
        return Reply.json(Reply.okObject());
    }

    /**
     * A swap message (templateId 1234) of a member carries the sender's unpublished changes of its
     * class and dates as jsonData, and they count as published; without any it is refused. Every
     * message then goes on to MessageHandler.
     */
    Reply publish(Req req) {
        JsonObject body = req.jsonObject();
        JsonObject in = body.has("message") && body.get("message").isJsonObject() ? body.getAsJsonObject("message") : body;
        JsonObject user = user(req);
        if (!"1234".equals(str(in, "templateId")) || user == null) return null;
        JsonArray changes = new JsonArray();
        for (JsonObject c : store.list("courseChanges")) {
            if (str(user, "id").equals(str(c, "userId")) && String.valueOf(str(in, "groupNumber")).equals(str(c, "groupNumber"))
                    && String.valueOf(str(in, "startDate")).equals(str(c, "startDate")) && str(c, "published") == null) {
                changes.add(c);
            }
        }
        if (changes.size() == 0) return Reply.error(Reply.FAIL, "no course change to publish");
        // Without approvers (the school's m_coursetable_exchange_control "0") the changes stand at once.
        boolean approved = !in.has("receivers") || !in.get("receivers").isJsonArray() || in.getAsJsonArray("receivers").size() == 0;
        for (int i = 0; i < changes.size(); i++) {
            JsonObject c = changes.get(i).getAsJsonObject();
            c.addProperty("published", now());
            if (approved) c.addProperty("approveStatus", "4");
            store.put("courseChanges", str(c, "id"), c);
        }
        in.addProperty("jsonData", changes.toString());
        // It is the app's approval (1234), of its kind (1 exchange, 2 substitution): its receivers
        // are its approvers, each still to review it, and its content tells the changed lessons.
        in.addProperty("msgType", str(in, "type"));
        in.addProperty("type", "1234");
        JsonArray to = new JsonArray();
        if (in.has("receivers") && in.get("receivers").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("receivers")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("type", "to");
                r.addProperty("status", "3");
                to.add(r);
            }
        }
        in.add("toUsers", to);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < changes.size(); i++) {
            text.append(i > 0 ? "\n" : "").append(changeText(changes.get(i).getAsJsonObject()));
        }
        in.addProperty("content", text.toString());
        return null;
    }

    /** "2026-09-02 lesson 2 Maths: Ben Wu substitutes Ann Lee", or "DATE lesson N Course (Teacher) exchanged with DATE lesson N Course (Teacher)". */
    private String changeText(JsonObject change) {
        JsonObject source = store.get("courseCells", str(change, "sourceId"));
        if (source == null) return "";
        // A substitution's date is its lesson's; an exchange's is the lesson it takes the place of.
        boolean substitution = "2".equals(str(change, "type"));
        String lesson = lessonText(source, substitution ? str(change, "date")
                : dateOf(str(change, "startDate"), num(source, "weekday", 1)));
        if (substitution) {
            JsonObject substitute = store.get("users", str(change, "substituteUserId"));
            return lesson + ": " + (substitute == null ? str(change, "substituteUserId") : str(substitute, "name"))
                    + " substitutes " + str(source, "teacherName");
        }
        JsonObject target = store.get("courseCells", str(change, "targetId"));
        return target == null ? lesson : lesson + " (" + str(source, "teacherName") + ") exchanged with "
                + lessonText(target, str(change, "date")) + " ("
                + str(target, "teacherName") + ")";
    }

    private String lessonText(JsonObject cell, String date) {
        JsonObject course = store.get("categories", str(cell, "subjectId"));
        return date + " lesson " + str(cell, "period") + " " + (course == null ? "" : str(course, "name"));
    }

    /**
     * CourseTable as the table path gives, of the lesson's class: the lesson itself selected, its
     * class's other lessons open to be exchanged with it.
     */
    Reply exchange(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject source = store.get("courseCells", req.pathVars.get("cellId"));
        if (source == null) return Reply.error(Reply.NOT_FOUND, "no such lesson");
        return classWeek(source, req.param("startDate"), str(user(req), "id"));
    }

    private Reply classWeek(JsonObject source, String start, String viewer) {
        JsonObject g = store.get("groups", str(source, "groupId"));
        long periods = 0;
        for (JsonObject c : store.list("courseCells")) {
            if (str(source, "groupId").equals(str(c, "groupId"))) periods = Math.max(periods, num(c, "period", 0));
        }
        JsonArray titles = new JsonArray();
        for (String d : DAYS) titles.add(d);
        JsonArray rows = new JsonArray();
        for (long p = 1; p <= periods; p++) {
            JsonArray row = new JsonArray();
            for (long d = 1; d <= DAYS.length; d++) {
                JsonObject cell = null;
                for (JsonObject c : store.list("courseCells")) {
                    if (!str(source, "groupId").equals(str(c, "groupId")) || num(c, "weekday", 0) != d
                            || num(c, "period", 0) != p) continue;
                    JsonObject course = store.get("categories", str(c, "subjectId"));
                    cell = new JsonObject();
                    cell.addProperty("id", num(c, "id", 0));
                    cell.addProperty("course", course == null ? null : str(course, "name"));
                    cell.addProperty("groupName", str(g, "name"));
                    cell.addProperty("userName", str(c, "teacherName"));
                    cell.addProperty("week", String.valueOf(d));
                    cell.addProperty("courseOrder", p);
                    cell.addProperty("date", dateOf(start, d));
                    cell.addProperty("isSelected", str(c, "id").equals(str(source, "id")) ? "1" : "0");
                    applyChanges(cell, c, viewer);
                }
                row.add(cell == null ? JsonNull.INSTANCE : cell);
            }
            rows.add(row);
        }
        JsonObject table = new JsonObject();
        table.add("titles", titles);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** BaseResp2 {code}: drops the user's unpublished changes of the type (classType) in the school's (id) classes. */
    Reply revert(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        String school = req.pathVars.get("id");
        for (JsonObject c : new java.util.ArrayList<>(store.list("courseChanges"))) {
            JsonObject cell = store.get("courseCells", str(c, "sourceId"));
            JsonObject g = cell == null ? null : store.get("groups", str(cell, "groupId"));
            if (g != null && school.equals(str(g, "parentId")) && str(user, "id").equals(str(c, "userId"))
                    && String.valueOf(req.param("classType")).equals(str(c, "type")) && str(c, "published") == null) {
                store.remove("courseChanges", str(c, "id"));
            }
        }
        return Reply.json(Reply.okObject());
    }
}
