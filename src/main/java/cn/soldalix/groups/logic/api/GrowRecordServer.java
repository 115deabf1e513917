package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.EvaluateStudentResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupAppraisalResp;
import cn.soldalix.groups.logic.transport.data.OptionResp;
import cn.soldalix.groups.logic.transport.data.AppraisalResp2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 成长记录相关
 */
@SuppressWarnings("unused")
public interface GrowRecordServer {

    /***************************************************************
     * 年册接口
     ***************************************************************/

    /**
     * @param map 请求参数
     * @return 返回对象 {@code OptionResp}
     */
    @GET("/business/yearbook/query/history.json")
    Call<OptionResp> getYearBookList(@QueryMap Map<String, String> map);

    /**
     * 添加年册选项
     *
     * @param args 请求对象 {@code OptionResp}
     * @return 返回对象 {@code OptionResp}
     */
    @POST("/business/yearbook/add/option")
    Call<OptionResp> addOption(@Body OptionResp args);

    /**
     * 查询年册的选项列表
     */
    @GET("/business/yearbook/list/option/{schoolId}")
    Call<OptionResp> queryYearBookOptions(@Path("schoolId") String schoolId);

    /*****************************************************************
     *  成长记录接口
     ***************************************************************/

    /**
     * 查看学科列表
     */
    @GET("/rest/metadata/query.json")
    Call<GroupResp> getSubject(@QueryMap Map<String,String> data);

    /**
     * 根据机构查询评价列表
     */
    @GET("/business/appraisal/list/appraisal/student/{groupId}")
    Call<EvaluateStudentResp>getGrowEvaluateStudentList(@Path("groupId") String groupId);

    /**
     * 获取评价阶段信息
     * @param groupId  机构id
     * @param subjectId  学科id
     */
    @GET("/business/appraisal/list/item/{groupId}/{subjectId}")
    Call<GroupAppraisalResp> getEvaluateStageInfoList(@Path("groupId") String groupId,
                                                               @Path("subjectId") String subjectId);

    /**
     * 提交学生评价
     */
    @POST("/business/studentappraisal/add/{msgId}/{userId}.json")
    Call<AppraisalResp2> addEvaluateQuestions(@Path("msgId") String msgId, @Path("userId") String userId,
                                              @Query("appraisalUserId") String appraisalUserId,@Body AppraisalResp2 appraisal);
    /**
     * 获取学生评价内容
     * @param msgId 评价id
     * @param userId 学生id
     * @param appraisalUserId 评价人id
     */
    @GET("/business/studentappraisal/list/content/{msgId}/{userId}.json")
    Call<AppraisalResp2> getEvaluateQuestions(@Path("msgId") String msgId,@Path("userId") String userId,
                                              @Query("appraisalUserId") String appraisalUserId);

    /**
     * 获取评价班级下的列表
     * @param msgId 考评Id
     * @param userId 用户id
     */
    @GET("/business/studentappraisal/students/{msgId}/{userId}.json")
    Call<EvaluateStudentResp> getAssessStudentList(@Path("msgId") String msgId, @Path("userId") String userId);

    /**
     * 查询评价详情
     * @param msgId 考评id
     */
    @GET("/business/appraisal/list/result/{msgId}")
    Call<GroupAppraisalResp> getEvaluateDetail(@Path("msgId") String msgId);

    /**
     * 获取孩子评价信息
     * @param msgId 考评ID
     */
    @GET("/business/studentappraisal/list/childrens/{msgId}.json")
    Call<GroupResp> getAppraisalChilds(@Path("msgId") String msgId);

}
