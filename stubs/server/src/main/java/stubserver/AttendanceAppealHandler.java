// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonObject;

/**
 * Appeals against attendance records: a record is a check-in message (type 123701, its id as the
 * record's id, as the records list gives it); its appeal is kept in "attendanceAppeals" for the
 * school's attendance staff.
 */
class AttendanceAppealHandler extends Area {

    AttendanceAppealHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/workAttendance/add/addWorkAttendanceAppeal", this::appeal);
    }

    /** AttendanceAppealReq {id (the record), status (the one asked for)}: {code}. */
    Reply appeal(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        String id = str(in, "id");
        if (id == null || id.isEmpty()) return Reply.error(Reply.FAIL, "no attendance record given");
        JsonObject record = store.get("messages", id);
        if (record == null || !"123701".equals(str(record, "type"))) {
            return Reply.error(Reply.NOT_FOUND, "no such attendance record");
        }
        JsonObject appeal = new JsonObject();
        long appealId = store.nextId();
        appeal.addProperty("id", appealId);
        appeal.addProperty("recordId", id);
        appeal.addProperty("status", str(in, "status"));
        appeal.addProperty("userId", str(user, "id"));
        appeal.addProperty("createTime", now());
        store.put("attendanceAppeals", String.valueOf(appealId), appeal);
        return Reply.ok();
    }
}
