/*
 * Forwards course table calls of CourseTableServer through enqueueRequest, each under its own
 * request id. Reads of a table, cell or class pass that id as the request's data, the apply passes
 * the ChangeApply itself, and the period and query-map reads pass null. getCourseTableByDate and
 * queryCourseTable send the same call; only the first also takes a user id.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.CourseTableServer;
import cn.soldalix.groups.logic.transport.data.ChangeApply;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The course tables: periods (15875), a table for dates (15873), the cells a cell may be
 * exchanged with (15874), a change (15878) and reverting changes (15876), through
 * {@link CourseTableServer}.
 */
public class CourseTableRequest extends BaseManager {

    private final CourseTableServer server;

    public CourseTableRequest(Context context) {
        super(context);
        server = createServer(CourseTableServer.class);
    }

    public void getCoursePeriods(Response.ResponseListener listener) {
        // An empty map goes in place of the caller's parameters that queryPeriods takes.
        enqueueRequest(server.getPeriods(new HashMap<String, String>()), 15875, null, listener);
    }

    public void queryPeriods(Map<String, String> params, Response.ResponseListener listener) {
        enqueueRequest(server.getPeriods(params), 15875, null, listener);
    }

    public void getCourseTableByDate(String tableId, String userId, String startDate, String endDate,
                                     Response.ResponseListener listener) {
        // The user id is not part of the call, so this sends the same request as queryCourseTable.
        enqueueRequest(server.getCourseTable(tableId, startDate, endDate), 15873, tableId, listener);
    }

    public void queryCourseTable(String tableId, String startDate, String endDate, Response.ResponseListener listener) {
        enqueueRequest(server.getCourseTable(tableId, startDate, endDate), 15873, tableId, listener);
    }

    public void getExchangeCourseTable(String cellId, String startDate, String endDate, Response.ResponseListener listener) {
        // Tagged with the cell id that the exchange options belong to.
        enqueueRequest(server.getExchangeCourseTable(cellId, startDate, endDate), 15874, cellId, listener);
    }

    public void submitApply(ChangeApply apply, Response.ResponseListener listener) {
        // The ChangeApply is both the body and the request's data.
        enqueueRequest(server.submitApply(apply), 15878, apply, listener);
    }

    public void revertChanges(String tableId, String userId, String classType, Response.ResponseListener listener) {
        // Sends the table id and class type; the table id is the data.
        enqueueRequest(server.revertChanges(tableId, classType), 15876, tableId, listener);
    }

    /** Who may stand in for a lesson (request 15877). */
    public void getSubstitutionUsers(String userId, String cellId, String startDate, String endDate, String subjectId,
                                     Response.ResponseListener listener) {
        enqueueRequest(server.getSubstitutionUsers(cellId, startDate, endDate, subjectId), 15877, cellId, listener);
    }

    /** A course table by the caller's query (request 2563). */
    public void getCommCourseTable(String userId, Map<String, String> params, Response.ResponseListener listener) {
        // No data object goes with this request.
        enqueueRequest(server.getCommCourseTable(params), 2563, null, listener);
    }

    /** A class's table between two dates (request 2562). */
    public void getClassCourseTable(String userId, String groupId, String startDate, String endDate,
                                    Response.ResponseListener listener) {
        // The group id is both the class sent to the server and the request's data.
        enqueueRequest(server.getClassCourseTable(groupId, startDate, endDate), 2562, groupId, listener);
    }
}
