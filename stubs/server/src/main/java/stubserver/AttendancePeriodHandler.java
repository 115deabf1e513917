// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Attendance periods, sign-ins and exam rooms, which the school's own systems keep and no path of
 * the app sends: a school's periods (POST /stub/attendancePeriods: groupId, type, value,
 * startTime, endTime) are read by the period picker (GET
 * /business/workAttendance/query/attendancePeriods/{groupId}: ExtraDataResp {datas}), and the
 * attendance page takes a class's students for a period (GET
 * /business/workAttendance/student/list.json?groupId&type: GroupResp {relations}); the
 * laboratory's sign-in terminals report a sign-in (POST /stub/signins: laboratoryId, signInTime,
 * signInAddress, signOutTime, signOutAddress), read as a message's history (GET
 * /business/signin/getSignInHistory.json?laboratoryId: SignRecordResp {signs}); an exam room is a
 * row of a testing arrangement (ArchiveHandler) whose data holds its table (columns, datas:
 * [{columns}]), read by the row's id (GET /business/category/getExamRoomDetail.json?versionId:
 * ReportData {data}).
 */
class AttendancePeriodHandler extends Area {

    AttendancePeriodHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/stub/attendancePeriods", req -> keep(req, "attendancePeriods", "groupId"));
        server.route("GET", "/business/workAttendance/query/attendancePeriods/{groupId}", this::periods);
        server.route("GET", "/business/workAttendance/student/list.json", this::students);
        server.route("POST", "/stub/signins", req -> keep(req, "signins", "laboratoryId"));
        server.route("GET", "/business/signin/getSignInHistory.json", this::signIns);
        server.route("GET", "/business/category/getExamRoomDetail.json", this::examRoom);
    }

    Reply keep(Req req, String table, String owner) {
        JsonObject in = req.jsonObject();
        if (str(in, owner) == null) return Reply.error(Reply.FAIL, owner + " is needed");
        store.put(table, String.valueOf(store.nextId()), in);
        return Reply.ok();
    }

    /** The periods of a group, in the order they were set. */
    Reply periods(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("datas", owned("attendancePeriods", "groupId", req.param("groupId")));
        return Reply.json(reply);
    }

    /** groupId (id or number), type (a period's): GroupResp {relations}: the class's live students to take. */
    Reply students(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(req.param("groupId"));
        if (group == null) return Reply.error(Reply.NOT_FOUND, "no such group");
        if (!groups.isMember(group, user)) return Reply.error(Reply.FORBIDDEN, "not a member of this group");
        JsonArray out = new JsonArray();
        for (JsonObject r : store.list("relations")) {
            if (str(group, "id").equals(str(r, "groupId")) && "4".equals(str(r, "userType"))
                    && !"d".equals(str(r, "status"))) {
                out.add(r);
            }
        }
        JsonObject reply = Reply.okObject();
        reply.add("relations", out);
        return Reply.json(reply);
    }

    /** The sign-ins of a laboratory message, in the order they were reported. */
    Reply signIns(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject reply = Reply.okObject();
        reply.add("signs", owned("signins", "laboratoryId", req.param("laboratoryId")));
        return Reply.json(reply);
    }

    private JsonArray owned(String table, String owner, String id) {
        JsonArray out = new JsonArray();
        for (JsonObject o : store.list(table)) {
            if (id != null && id.equals(str(o, owner))) {
                out.add(o);
            }
        }
        return out;
    }

    /** The table that the arrangement's row (versionId: the row's id) holds in its data. */
    Reply examRoom(Req req) {
        if (user(req) == null) return notSignedIn();
        long rowId = req.longParam(0, "versionId");
        for (JsonObject arrange : store.list("testingArranges")) {
            for (JsonElement g : arrange.getAsJsonArray("datas2")) {
                for (JsonElement r : g.getAsJsonObject().getAsJsonArray("datas")) {
                    JsonObject row = r.getAsJsonObject();
                    if (rowId == num(row, "id", 0) && str(row, "data") != null) {
                        JsonObject reply = Reply.okObject();
                        reply.add("data", JsonParser.parseString(str(row, "data")));
                        return Reply.json(reply);
                    }
                }
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such exam room");
    }
}
