// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * The remark of a work-attendance record (a check-in message, type 123701): read (request 8451)
 * and saved (request 8452) by a member of the record's group.
 */
class AttendanceRemarkHandler extends Area {

    private final GroupHandler groups;

    AttendanceRemarkHandler(StubServer server) {
        super(server);
        this.groups = new GroupHandler(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/attendance/student/detail/workAttendanceRemark/get/{id}", this::get);
        server.route("POST", "/business/attendance/student/detail/workAttendanceRemark/save", this::save);
    }

    /** id -> AttendanceInnerEntinty {code, workAttendance:{id, remark}}. */
    Reply get(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject record = record(req.pathVars.get("id"));
        if (record == null) return Reply.error(Reply.NOT_FOUND, "no such attendance record");
        if (!groups.isMember(groups.findGroup(str(record, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of the record's group");
        }
        return Reply.json(reply(record));
    }

    /** AttendanceInnerEntinty {workAttendance:{id, remark}} -> the same, as kept. */
    Reply save(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject().getAsJsonObject("workAttendance");
        JsonObject record = in == null ? null : record(str(in, "id"));
        if (record == null) return Reply.error(Reply.NOT_FOUND, "no such attendance record");
        if (!groups.isMember(groups.findGroup(str(record, "groupId")), user)) {
            return Reply.error(Reply.FORBIDDEN, "not a member of the record's group");
        }
        record.addProperty("remark", str(in, "remark") == null ? "" : str(in, "remark"));
        record.addProperty("ts", store.nextTs());
        return Reply.json(reply(record));
    }

    private JsonObject record(String id) {
        JsonObject m = id == null ? null : store.get("messages", id);
        return m != null && "123701".equals(str(m, "type")) && !"d".equals(str(m, "status")) ? m : null;
    }

    private static JsonObject reply(JsonObject record) {
        JsonObject w = new JsonObject();
        w.addProperty("id", str(record, "id"));
        w.addProperty("remark", str(record, "remark"));
        JsonObject reply = Reply.okObject();
        reply.add("workAttendance", w);
        return reply;
    }
}
