/*
 * Describes attendance endpoints for Retrofit, covering punch records, class and dormitory
 * rosters, appeals and their audit, roll-type and teacher lists, period and WiFi settings. Each
 * method returns an unsent Call whose reply the Retrofit converter decodes into the declared type.
 * POST methods serialize their @Body argument the same way.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.AttendanceAppealReq;
import cn.soldalix.groups.logic.transport.data.RecordResp;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.logic.transport.data.PunchCardResp;
import cn.soldalix.groups.logic.transport.data.WorkAttendanceRollList;
import cn.soldalix.groups.logic.transport.data.FlagResp;
import cn.soldalix.groups.logic.transport.data.AttendanceResp2;
import cn.soldalix.groups.logic.transport.data.CalendarResp;
import cn.soldalix.groups.logic.transport.data.RecordListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.AttendanceCheckReq;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Paths starting with a slash resolve from the host root of the base URL. The two paths without
 * one, the type list and the dormitory student list, are resolved against the base URL's own path.
 */
public interface AttendanceServer {

    /**
     * 获取员工打卡记录
     */
    @GET("/business/attendance/employee/records.json")
    Call<RecordResp> getCommuterRecord(@Query("groupId") String groupId);

    /**
     * 获取考勤类型列别
     */
    @GET("business/attendance/employee/type/list.json")
    Call<CategoryResp> getAttendanceType(@Query("groupId") String data);

    /**
     * groupId goes into the path and sdate into the query. A null date is dropped from the URL,
     * while a null groupId fails the request. checkEditPermissions below takes the same pair.
     */
    @GET("/thirdparty/leYaAttendance/student/list/{groupId}")
    Call<AttendanceResp2> queryAttendanceList(@Path("groupId") String groupId,@Query("sdate") String date);

    @GET("/thirdparty/leYaAttendance/checkEditPermissions/{groupId}")
    Call<FlagResp> checkEditPermissions(@Path("groupId") String groupId, @Query("sdate") String date);

    /**
     * Each map entry becomes a query parameter; a null key or value makes Retrofit reject the
     * request.
     */
    @GET("/business/workAttendance/student/list.json")
    Call<GroupResp> queryClassMembersByType(@QueryMap Map<String, String> data);

    @GET("/thirdparty/leYaAttendance/group/queryUserGroups")
    Call<GroupResp> queryPublicGroup();

    /**
     * PunchCardResp is both the serialized request body and the decoded reply type.
     */
    @POST("/business/workAttendance/add/addWorkAttendance")
    Call<PunchCardResp> addWorkAttendance(@Body PunchCardResp data);

    @POST("/business/workAttendance/add/addTeacherWorkAttendance")
    Call<BaseResp2> addSingleWorkAttendance(@Body AttendanceCheckReq data);

    /**
     * AttendanceAppealReq is reused as the body here, as the reply of getWorkAttendanceNotifyExt
     * and as the body of auditWorkAttendanceAppeal.
     */
    @POST("/business/workAttendance/add/addWorkAttendanceAppeal")
    Call<BaseResp2> adjustAttendanceRecords(@Body AttendanceAppealReq data);

    /**
     * The fixed attendanceType query stays in the URL, and Retrofit appends schoolId after it,
     * giving ...?attendanceType=5&schoolId=<schoolId>. A null schoolId leaves only the fixed
     * parameter.
     */
    @GET("/business/workAttendance/notify/getWorkAttendanceNotifyExt?attendanceType=5")
    Call<AttendanceAppealReq> getWorkAttendanceNotifyExt(@Query("schoolId") String schoolId);

    @POST("/business/workAttendance/update/auditWorkAttendanceAppeal")
    Call<BaseResp2> auditWorkAttendanceAppeal(@Body AttendanceAppealReq data);

    /**
     * The map supplies every query parameter here, unlike the info call below, which takes userId
     * and date explicitly.
     */
    @GET("/thirdparty/leYaAttendance/leya/teacher/attendance/calendar")
    Call<RecordListResp> getLeYaAttendanceCalendar(@QueryMap Map<String, String> params);
    @GET("/thirdparty/leYaAttendance/leya/teacher/attendance/info")
    Call<CalendarResp> getLeYaAttendanceInfo(@Query("userId")String userId ,@Query("date") String date);

    /**
     * groupId is percent-encoded into one path segment, so a slash inside it adds no extra
     * segment. The by-user variant below decodes into the same WorkAttendanceRollList.
     */
    @GET("/business/workAttendanceRoll/rollType/listRollTypeSetting/{groupId}")
    Call<WorkAttendanceRollList> listRollTypeSetting(@Path("groupId") String groupId);

    @GET("/business/workAttendanceRoll/rollType/listRollTypeSettingByUserId/{userId}")
    Call<WorkAttendanceRollList> listRollTypeSettingByUserId(@Path("userId") String userId);

    /**
     * Both values are query parameters, so either may be null and is then left out.
     */
    @GET("/business/workAttendance/list/teacher/inOutWorkAttendance")
    Call<WorkAttendanceRollList> listTeacherWorkAttendance(@Query("groupId") String groupId, @Query("userId") String userId);

    @GET("/business/workAttendance/teacher/list/listTeacherWorkAttendance/{userId}")
    Call<WorkAttendanceRollList> listTeacherWorkAttendanceByUserId(@Path("userId") String userId);

    //考勤状况设置
    @GET("/business/attendance/student/detail/workAttendanceRemark/get/{id}")
    Call<AttendanceInnerEntinty> getAttendanceRemark(@Path("id") String id);
    /**
     * 考勤状态配置提交
     */
    @POST("/business/attendance/student/detail/workAttendanceRemark/save")
    Call<AttendanceInnerEntinty> sumitAttendanceRemark(@Body AttendanceInnerEntinty data);

    //统计宿舍课程配置
    @GET("/business/workAttendance/query/attendanceDormitoryPeriods/{groupId}")
    Call<ExtraDataResp> getAttendanceDormitoryPeriods(@Path("groupId") String groupId);

    //统计宿舍课程配置 查询宿舍列表
    @GET("business/workAttendance/student/list/listAttendanceDormitoryStudents")
    Call<GroupResp> getAttendanceDormitoryStudentList(@Query("placeId") String data,@Query("periodType") String type);


    /**
     * Sends a serialized Message body plus groupId and periodType query parameters as a POST. It
     * uses the same list.json path that queryClassMembersByType requests with GET.
     */
    @POST("/business/workAttendance/student/list.json")
    Call<GroupResp> submitDormitoryData(@Body Message dataEntry,@Query("groupId")String groupId,@Query("periodType") String type);

    //获取课程时段
    @GET("/business/workAttendance/query/attendancePeriods/{groupId}")
    Call<ExtraDataResp> getPeriodInfos(@Path("groupId") String groupId);

    //获取Wifi 列表
    @GET("/business/workAttendance/wifi/list/{groupId}")
    Call<AttendanceInnerEntinty> getWifiList(@Path("groupId") String groupId);

    /**
     * 配置新的WIFI列表
     */
    @POST("/business/workAttendance/wifi/managerBatch/{groupId}")
    Call<AttendanceInnerEntinty> editWifiList(@Path("groupId") String groupId, @Body AttendanceInnerEntinty result);

}
