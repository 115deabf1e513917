/*
 * Declares the teacher endpoints as a Retrofit service interface. Retrofit generates the
 * implementation, and each method returns an unstarted Call that goes out only when the caller
 * runs execute or enqueue. The reply body is converted into the declared type: StaffArchive for
 * most calls, whatever the request, and BaseResp2, AppraisalResp or QuestionnaireData2 for four of
 * them. Every path starts with a slash, so Retrofit resolves it from the host root and drops any
 * path given in the base URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The teacher requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface TeacherServer {

    /**
     * The GroupRuleInfo is serialized by the Retrofit converter as the request body.
     * delTeacherLeaveApproveRule sends the same body type, so the path alone tells the server
     * whether to add or delete.
     */
    @POST("/business/teacher/addApprovePerson.json")
    Call<StaffArchive> addApprovePerson(@Body GroupRuleInfo groupRuleInfo);

    @POST("/business/teacher/addTeacherLeaveApprovePersonList.json")
    Call<StaffArchive> addTeacherLeaveApprovePersonList(@Body TeacherLeaveResp teacherLeaveResp);

    @POST("/business/teacher/delTeacherLeaveApproveRule.json")
    Call<StaffArchive> delTeacherLeaveApproveRule(@Body GroupRuleInfo delTeacherLeaveApproveRule);

    /** The teacher appraisal of message msgId: its questions and the teachers it appraises, with their answers. */
    @GET("/business/teacher/getAppraisalTeacher.json")
    Call<AppraisalResp> getAppraisalTeacher(@Query("msgId") String msgId, @Query("userId") String userId);

    @GET("/business/teacher/getEvaluactionItems.json")
    Call<StaffArchive> getEvaluactionItems(@Query("groupNumber") String groupNumber);

    /**
     * Both ids go in the query string. Either one left null is dropped rather than sent empty.
     */
    @GET("/business/teacher/getHistoryDetail.json")
    Call<StaffArchive> getHistoryDetail(@Query("id") String id, @Query("groupNumber") String groupNumber);

    @GET("/business/teacher/getReserchCount.json")
    Call<BaseResp2> getReserchCount(@Query("groupNumber") String groupNumber);

    @GET("/business/teacher/getResumefDetail.json")
    Call<StaffArchive> getResumefDetail(@Query("id") String id);

    @GET("/business/teacher/getTargeByUserId.json")
    Call<QuestionnaireData2> getTargeByUserId(@Query("id") String id, @Query("groupNumber") String groupNumber);

    @GET("/business/teacher/getTeacherBaseInfo.json")
    Call<StaffArchive> getTeacherBaseInfo(@Query("groupNumber") String groupNumber);

    /**
     * userId is a boxed Long: null leaves it out of the query, and any other value is sent in
     * decimal, e.g. 42 gives userId=42.
     */
    @GET("/business/teacher/getTeacherDuty.json")
    Call<BaseResp2> getTeacherDuty(@Query("groupNumber") String groupNumber, @Query("userId") Long userId);

    @GET("/business/teacher/getTeacherLeaveApproveList.json")
    Call<StaffArchive> getTeacherLeaveApproveList(@Query("groupNumber") String groupNumber);

    @GET("/business/teacher/getTeacherLeaveApproveRules.json")
    Call<StaffArchive> getTeacherLeaveApproveRules(@Query("groupNumber") String groupNumber);

    @GET("/business/teacher/getTeachingGradeHistory.json")
    Call<StaffArchive> getTeachingGradeHistory(@Query("targetId") String targetId);

    /**
     * Each map entry becomes one query parameter named by its key. Retrofit rejects a null key or
     * value with an IllegalArgumentException when the request is built, so callers must drop empty
     * entries first.
     */
    @GET("/business/teacher/getTeachingGradeTableDetail.json")
    Call<StaffArchive> getTeachingGradeTableDetail(@QueryMap Map<String,String> params);

    @GET("/business/teacher/getTeachingProcessHistory.json")
    Call<StaffArchive> getTeachingProcessHistory(@Query("targetId") String targetId);

    /**
     * Takes its parameters as a free map, the same way as getTeachingGradeTableDetail, with the
     * same rule against null keys and values.
     */
    @GET("/business/teacher/getTeachingProcessTableDetail.json")
    Call<StaffArchive> getTeachingProcessTableDetail(@QueryMap Map<String,String> params);

    /**
     * Sends a StaffArchive and reads the reply into a new StaffArchive, not back into the object
     * that was sent. updateResume works the same way on its own path.
     */
    @POST("/business/teacher/modify.json")
    Call<StaffArchive> modify(@Body StaffArchive t);

    @GET("/business/teacher/queryTeacherLeaveApprovePersons.json")
    Call<StaffArchive> queryTeacherLeaveApprovePersons(@QueryMap Map<String,String> params);

    @POST("/business/teacher/updateResume.json")
    Call<StaffArchive> updateResume(@Body StaffArchive archive);
}
