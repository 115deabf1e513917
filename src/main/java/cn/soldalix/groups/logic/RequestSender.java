package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DutyServer;
import cn.soldalix.groups.logic.transport.data.TimetableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The duty students of a class: the days and who is on duty (5124), saving them (5125) and the
 * class's duty settings (5126), through {@link DutyServer}.
 */
public class RequestSender extends BaseManager {

    private final DutyServer server;

    public RequestSender(Context context) {
        super(context);
        server = createServer(DutyServer.class);
    }

    public void fetchDutyData(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.queryDutyStudents(groupId), 5124, groupId, listener);
    }

    public void submitTimetable(TimetableResp timetable, Response.ResponseListener listener) {
        enqueueRequest(server.addDutyStudents(timetable), 5125, null, listener);
    }

    public void fetchSettings(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.queryMetaData(groupId), 5126, groupId, listener);
    }
}
