package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.DutyRecord;
import cn.soldalix.groups.logic.transport.data.DutyTableResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.TimetableResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 值日相关接口
 *
 */
public interface DutyServer {
    // 值日表
    @GET("/rest/schoolduty/table/{campusId}.json")
    Call<DutyTableResp> getDutyTable(@Path("campusId") String campusId);

    // 校区
    @GET("/base/school/campus/{schoolId}.json")
    Call<GroupResp> getDutyCampusList(@Path("schoolId") String campusId);

    // 修改值日
    @POST("/business/duty/modify.json")
    Call<Object> modifyDuty(@Body DutyRecord param);

    // 按周要获取值日
    @GET("/business/duty/week.json")
    Call<Object> getDutiesByWeek(@Query("groupId") String groupId, @Query("reference") int reference);

    /**
     * 查询指定班级的值日学生
     *
     * @param groupId
     */
    @GET("/business/duty/days/query")
    Call<TimetableResp> queryDutyStudents(@Query("groupId") String groupId);

    /**
     * 设置值日生
     *
     * @param timetableResp
     */
    @POST("/business/duty/days/add")
    Call<TimetableResp> addDutyStudents(@Body TimetableResp timetableResp);

    /**
     * 查询值日生元数据
     * @param groupId
     * @return
     */
    @GET("/business/duty/metaData/query")
    Call<MetaData> queryMetaData(@Query("groupId") String groupId);
}
