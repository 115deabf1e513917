package cn.soldalix.groups.logic;

import cn.soldalix.groups.logic.transport.data.PunchCardResp;
import cn.soldalix.groups.logic.transport.data.AttendanceAppealReq;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.AttendanceServer;
import cn.soldalix.groups.logic.transport.data.AttendanceCheckReq;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The attendance requests: periods and students of a class or dormitory (8453, 8454), work wifi
 * lists (8453, 8454), remarks (8451, 8452) and the staff roll (8460, 8461), through
 * {@link AttendanceServer}.
 */
public class AttendanceService extends BaseManager {

    /** The category type of the work attendance kinds. */
    private static final String CATEGORY_TYPE = "98";

    private final AttendanceServer server;

    public AttendanceService(Context context) {
        super(context);
        server = createServer(AttendanceServer.class);
    }

    /** The cache key of the attendance kinds of a group, as CategoryRequest keeps them. */
    public static String buildCategoryParam(String userId, String groupNumber) {
        return CategoryRequest.buildCacheKey(userId, groupNumber, null, CATEGORY_TYPE, null, null, null, null);
    }

    /** The cache key of a class's member list for an attendance period type. */
    public static String buildRequestParams(String userId, String groupId, String type) {
        return GroupManager.buildGroupFileKey(userId, type, groupId, null);
    }

    public void loadCategories(String userId, String category, Response.ResponseListener listener) {
        enqueueRequest(server.getAttendanceType(category), 1280, null, listener);
    }

    // ---- periods and students ----------------------------------------------------------------

    public void getWorkTimes(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getAttendanceDormitoryPeriods(groupId), 8453, null, listener);
    }

    public void getDormitoryGroups(String dormitoryId, String type, Response.ResponseListener listener) {
        enqueueRequest(server.getAttendanceDormitoryStudentList(dormitoryId, type), 8454, null, listener);
    }

    public void loadWorkAttendance(String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getPeriodInfos(groupId), 8453, null, listener);
    }

    /** A group's attendance periods as the attendance page asks them (it reads request 8450). */
    public void queryWorkTime(String userId, String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getPeriodInfos(groupId), 8450, null, listener);
    }

    public void queryWorkTimeByType(String userId, String groupId, String type, Response.ResponseListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("groupId", groupId);
        map.put("type", type);
        // The attendance page reads the class's members of a period as request 2054.
        enqueueRequest(server.queryClassMembersByType(map), 2054, null, listener);
    }

    /** Signs the user in for a period of a group. */
    public void submitSignIn(String time, String groupId, Response.ResponseListener listener) {
        AttendanceCheckReq req = new AttendanceCheckReq();
        req.groupId = groupId;
        req.method = time;
        enqueueRequest(server.addSingleWorkAttendance(req), 8455, null, listener);
    }

    // ---- wifi --------------------------------------------------------------------------------

    public void getWorkWifiList(String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getWifiList(groupId), 8453, null, listener);
    }

    public void updateWorkWifiList(String groupId, AttendanceInnerEntinty entity, Response.ResponseListener listener) {
        enqueueRequest(server.editWifiList(groupId, entity), 8454, null, listener);
    }

    public void saveWorkWifis(String groupId, AttendanceInnerEntinty entity, Response.ResponseListener listener) {
        enqueueRequest(server.editWifiList(groupId, entity), 8454, null, listener);
    }

    // ---- remarks -----------------------------------------------------------------------------

    public void requestWorkAttendance(String id, Response.ResponseListener listener) {
        enqueueRequest(server.getAttendanceRemark(id), 8451, null, listener);
    }

    public void updateWorkAttendance(AttendanceInnerEntinty entity, Response.ResponseListener listener) {
        enqueueRequest(server.sumitAttendanceRemark(entity), 8452, null, listener);
    }

    // ---- staff roll --------------------------------------------------------------------------

    /** The user's check-ins in the group (request 8461, as the staff attendance page reads them). */
    public void loadAttendanceRecords(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.listTeacherWorkAttendance(groupId, userId), 8461, null, listener);
    }

    public void loadAttendanceInfo(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.listTeacherWorkAttendance(groupId, userId), 8461, null, listener);
    }

    /** The check-in kinds and places set for a school (request 8460). */
    public void loadRollPlaces(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(server.listRollTypeSetting(schoolId), 8460, null, listener);
    }

    /** The cache key of a group's attendance periods. */
    public static String getTimeSlotCacheKey(String userId, String groupId) {
        return GroupManager.buildGroupFileKey(userId, "attendance_periods", groupId, null);
    }

    private CacheKey timeSlotKey(String userId, String groupId) {
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = getTimeSlotCacheKey(userId, groupId);
        return key;
    }

    /** A group's attendance periods, kept in the user's cache (request 8453). */
    public void requestTimeSlots(String userId, String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getPeriodInfos(groupId), 8453, timeSlotKey(userId, groupId), listener);
    }

    /** A dormitory group's named periods, kept in the user's cache (request 8453). */
    public void requestNamedTimeSlots(String groupId, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getAttendanceDormitoryPeriods(groupId), 8453, timeSlotKey(userId, groupId), listener);
    }

    /** Approves or rejects an attendance appeal (request 8457). */
    public void approveAppeal(AttendanceAppealReq req, Response.ResponseListener listener) {
        enqueueRequest(server.auditWorkAttendanceAppeal(req), 8457, null, listener);
    }

    /** Records scanned punch cards (request 8459). */
    public void submitPunchCards(PunchCardResp punchCards, Response.ResponseListener listener) {
        enqueueRequest(server.addWorkAttendance(punchCards), 8459, null, listener);
    }

    /** A teacher's attendance of a day (request 8463). */
    public void queryDayRecords(String userId, String date, Response.ResponseListener listener) {
        enqueueRequest(server.getLeYaAttendanceInfo(userId, date), 8463, date, listener);
    }

    /** A teacher's attendance calendar of a month (request 8464). */
    public void queryMonthRecords(Map<String, String> params, Response.ResponseListener listener) {
        enqueueRequest(server.getLeYaAttendanceCalendar(params), 8464, null, listener);
    }
}
