/*
 * Declares the Retrofit calls of the class-management service: lookups of class groups, graduate
 * classes, members, campuses and medal statistics, and POSTs that add leaders or persons, join a
 * class, or modify users and classes. The last three POSTs share ClassMembersRequest as their body
 * and GroupResp as their reply, so one request type serves joining, user edits and class edits.
 * Each method only builds a Call, and the caller runs it.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.e.request.invite.AddPersonsRequest;
import cn.soldalix.groups.e.request.invite.ClassMembersRequest;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The classmanage requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface ClassManagerServer {

    @POST("/business/classmanage/addGroupLeader.json")
    Call<GroupResp> addGroupLeader(@Body GroupResp data);

    @GET("/business/classmanage/getClassGroupList.json")
    Call<GroupResp> getClassGroupList(@Query("userId") String userId);

    /**
     * gs_id and year are sent under those literal names and dropped when null. ts is a primitive
     * long and always sent.
     */
    @GET("/business/classmanage/getGraduateClassByYearList.json")
    Call<GroupResp> getGraduateClassByYearList(@Query("gs_id") String gs_id, @Query("year") String year, @Query("ts") long ts);

    @GET("/business/classmanage/getGraduateClassList.json")
    Call<GroupResp> getGraduateClassList(@Query("gs_id") String gs_id, @Query("ts") long ts);

    @GET("/business/classmanage/getHomeWorkStudentList.json")
    Call<GroupResp> getHomeWorkStudentList(@Query("classId") String classId);

    /**
     * sgs and ownerId are named queries and the map adds more after them. A map key equal to
     * either name sends that parameter twice.
     */
    @GET("/business/classmanage/getMedalCollege.json")
    Call<ItemStatisticsResp> getMedalCollege(@Query("sgs") String sgs, @Query("ownerId") String ownerId, @QueryMap Map<String,String> params);

    /**
     * Decodes into ItemStatisticsResp2, a different type from the reply of getMedalCollege, with
     * gns as its only named query.
     */
    @GET("/business/classmanage/getNewMedalCollege.json")
    Call<ItemStatisticsResp2> getNewMedalCollege(@Query("gns") String gns, @QueryMap Map<String,String> params);

    @GET("/business/classmanage/getSchoolClassList.json")
    Call<GroupResp> getSchoolClassList(@Query("ownerId") String ownerId, @Query("sc_Id") String sc_Id);

    /**
     * The reply is IntegralRankResp, although the other class-group lookups return GroupResp.
     */
    @GET("/business/classmanage/getTeacherClassGroup.json")
    Call<IntegralRankResp> getTeacherClassGroup(@Query("schoolId") String schoolId, @Query("eid") String eid);

    @GET("/business/classmanage/getUserTeacherClassGroup.json")
    Call<GroupResp> getUserTeacherClassGroup(@Query("schoolId") String schoolId);

    @GET("/business/classmanage/queryCampusBySchoolId.json")
    Call<GroupResp> queryCampusBySchoolId(@Query("schoolId") String schoolId);

    @GET("/business/classmanage/queryClassMembersByType.json")
    Call<GroupResp> queryClassMembersByType(@Query("classId") String classId, @QueryMap Map<String,String> params);

    /**
     * Returns BaseResponse, while the other classId lookups here return GroupResp.
     */
    @GET("/business/classmanage/queryGroupBySchoolGroupId.json")
    Call<BaseResponse> queryGroupBySchoolGroupId(@Query("classId") String classId);

    @GET("/business/classmanage/queryUserInfo.json")
    Call<GroupResp> queryUserInfo(@Query("classId") String classId, @Query("type") String type);

    @POST("/business/classmanage/addPersons.json")
    Call<GroupResp> addPersons(@Body AddPersonsRequest data);

    @POST("/business/classmanage/joinClass.json")
    Call<GroupResp> joinClass(@Body ClassMembersRequest data);

    @POST("/business/classmanage/modifyUserInfos.json")
    Call<GroupResp> modifyUserInfos(@Body ClassMembersRequest data);

    @POST("/business/classmanage/modifyClass.json")
    Call<GroupResp> modifyClass(@Body ClassMembersRequest data);
}
