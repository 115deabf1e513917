/*
 * Declares the homework HTTP endpoints as a Retrofit interface, so each method only builds a Call
 * that the caller must still execute or enqueue. Settings are written by POSTing a CategoryResp
 * and read back as a CategoryResp via GET. Two endpoints are declared twice with the same body
 * type but different reply types: the uncommitted-tip JSON post parses into BaseResp2 or
 * BaseResponse, and the unread-tip post, taking a ScoreDetailResp, does the same. The caller picks
 * the method whose reply type it needs.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 作业相关
 */
@SuppressWarnings("unused")
public interface HomeWorkServer {

    /**
     * 查询作业成绩列表
     * @param args 请求参数
     * @return 返回对象 {@code ScoreDetailResp}
     */
    @GET("/business/homework/query/scorelist.json")
    Call<ScoreDetailResp> getHomeWorkScores(@QueryMap Map<String, String> args);


    /**
     * 设置或者修改作业布置设置
     *
     * @param requestData  请求对象 {@code CategoryResp}
     * @return 返回对象 {@code CategoryResp}
     */
    @POST("/business/homework/settings/add")
    Call<CategoryResp> editHomeWorkSettings(@Body CategoryResp requestData);

    /**
     * 查询布置作业的设置
     * groupId机构id
     * appType 应用类型
     *
     * @return 返回对象 {@code CategoryResp}
     */
    @GET("/business/homework/settings")
    Call<CategoryResp> getHomeWorkSetting(@Query("groupId") String groupId, @Query("isMeta") String isMeta
            ,@Query("appType") String appType);

    /**作业-根据作业msgId查询所有未提交的学生
     * @return 返回对象 {@code ScoreDetailResp}
     */
    @GET("/business/homework/uncommitted/{msgId}.json")
    Call<ScoreDetailResp> getUnCommitStudents(@Path("msgId") String msgId);

    /**作业-根据作业msgId查询所有未读用户
     * @return 返回对象 {@code ScoreDetailResp}
     */
    @GET("/business/message/unread/list/{msgId}")
    Call<ScoreDetailResp> getAllUnreadList(@Path("msgId") String msgId);

    /**作业-提醒所有未读用户
     */
    @POST("/business/message/unread/tip")
    Call<BaseResp2> remindAllUnreadPerson(@Body ScoreDetailResp scoreData);

    /**作业-通知未提交的学生
     * @return 返回对象 {@code BaseResp2}
     */
    @POST("/business/homework/uncommitted/tip.json")
    Call<BaseResp2> notifyUnCommitStudentsByIm(@Body JsonObject msgId);

    /**作业-按照评语对作业进行批阅
     * @return 返回对象 {@code BaseResp2}
     */
    @POST("/business/homework/evaluation/send")
    Call<BaseResp2> evaluationSend(@Body JsonObject msgId);

    /**
     * The msgId fills the path, and each entry of args is appended as its own query parameter.
     * Retrofit rejects a null key or value in this map with an IllegalArgumentException when the
     * call is built.
     */
    @GET("/base/readed/query/{msgId}.json")
    Call<ScoreDetailResp> getReadMembersByMsgIdReadType(@Path("msgId") String msgId, @QueryMap Map<String, String> args);

    /**
     * Fetches the submission situation for one homework message, parsed into the same PraxisReport
     * type used by the user-list query below.
     */
    @GET("/business/homework/submit/situation/{msgId}")
    Call<PraxisReport> queryHomeworkSituation(@Path("msgId")String msgId);

    /**
     * Both msgId and type are placed in the path, in that order, and type selects which user list
     * the server returns.
     */
    @GET("/business/homework/user/list/{msgId}/{type}")
    Call<PraxisReport> queryHomeworkUserList(@Path("msgId")String msgId,@Path("type")String type);

    /**
     * 作业-提醒未提交的学生（回复为 BaseResponse）
     */
    @POST("/business/homework/uncommitted/tip.json")
    Call<BaseResponse> remindUnCommitStudents(@Body JsonObject body);

    /**
     * 提醒未读用户（回复为 BaseResponse）
     */
    @POST("/business/message/unread/tip")
    Call<BaseResponse> remindUnreadMembers(@Body ScoreDetailResp scoreData);
}
