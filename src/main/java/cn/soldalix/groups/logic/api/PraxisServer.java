/*
 * Declares the praxis endpoints, covering answer details, mistake answers, questionnaires and
 * submissions, as Retrofit calls. Reads use GET with query parameters, while submissions use POST
 * with a request body that the configured converter serializes.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MemberList;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.UserListResp;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The praxis requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface PraxisServer {

    /**
     * The three query parameters are sent in declaration order, and any that is null is left out
     * of the URL rather than sent empty.
     */
    @GET("/business/praxis/getFillPraxisAnswerDetail.json")
    Call<MemberList> getFillPraxisAnswerDetail(@Query("praxisId") String praxisId, @Query("answerId") String answerId, @Query("categoryId") String categoryId);

    @GET("/business/praxis/getHomeVisitAnswerInfo.json")
    Call<BaseResponse> getHomeVisitAnswerInfo(@Query("questionnaireId") String questionnaireId);

    @GET("/business/praxis/getHomeVisitsQuestion.json")
    Call<BaseResponse> getHomeVisitsQuestion(@Query("classId") String classId);

    /**
     * params is typed as HashMap rather than Map, so callers must pass that concrete type; its
     * entries follow label and groupId in the query string.
     */
    @GET("/business/praxis/getMapInfo.json")
    Call<QuestionnaireData2> getMapInfo(@Query("label") String label, @Query("groupId") String groupId, @QueryMap HashMap<String,String> params);

    /**
     * subjectId is an int, so it is always sent as its decimal text and can never be left out,
     * unlike a null String parameter, which Retrofit omits.
     */
    @GET("/business/praxis/getMistakeAnswerByGroup.json")
    Call<PraxisListResp> getMistakeAnswerByGroup(@Query("subjectId") int subjectId, @Query("mGroupId") String mGroupId);

    @GET("/business/praxis/getMistakeAnswerCategory.json")
    Call<BaseResponse> getMistakeAnswerCategory();

    @GET("/business/praxis/getMistakeAnswerGroups.json")
    Call<PraxisListResp> getMistakeAnswerGroups();

    /**
     * All filtering comes from the map, and an empty map sends the bare path with no query string.
     */
    @GET("/business/praxis/getMistakeAnswerList.json")
    Call<PraxisListResp> getMistakeAnswerList(@QueryMap Map<String,String> queries);

    @GET("/business/praxis/getMistakeAnswerQuiz.json")
    Call<BaseResponse> getMistakeAnswerQuiz(@Query("quizId") String quizId);

    @GET("/business/praxis/getPraxisAnswerDetail.json")
    Call<UserListResp> getPraxisAnswerDetail(@Query("praxisId") String praxisId, @Query("answerId") String answerId);

    @GET("/business/praxis/getPraxisAnswerMembers.json")
    Call<PraxisReport> getPraxisAnswerMembers(@Query("answerId") String answerId, @Query("typeId") String typeId);

    @GET("/business/praxis/getPraxisCorrectList.json")
    Call<BaseResponse> getPraxisCorrectList(@Query("classId") String classId, @Query("groupId") String groupId, @Query("praxisId") String praxisId);

    @GET("/business/praxis/getPraxisDetailList.json")
    Call<BaseResponse> getPraxisDetailList(@Query("answerId") String answerId);

    /**
     * praxisId comes first, then each map entry; a map key of praxisId would repeat the parameter
     * rather than override it.
     */
    @GET("/business/praxis/getPraxisInfo.json")
    Call<PraxisResp2> getPraxisInfo(@Query("praxisId") String praxisId, @QueryMap Map<String,String> queries);

    @GET("/business/praxis/getPraxisInfoByStudent.json")
    Call<PraxisResp2> getPraxisInfoByStudent(@Query("classId") String classId, @Query("categoryId") String categoryId);

    @GET("/business/praxis/getPraxisList.json")
    Call<PraxisListResp> getPraxisList(@QueryMap Map<String,String> queries);

    @GET("/business/praxis/getPraxisRank.json")
    Call<PraxisReport> getPraxisRank(@Query("praxisId") String praxisId);

    @GET("/business/praxis/getPraxisSituation.json")
    Call<BaseResponse> getPraxisSituation(@Query("userId") String userId);

    @GET("/business/praxis/getQuestionnaireAnswerDetail.json")
    Call<BaseResponse> getQuestionnaireAnswerDetail(@Query("homeId") String homeId, @Query("groupId") String groupId);

    @GET("/business/praxis/getQuestionnaireDetail.json")
    Call<QuestionnaireData2> getQuestionnaireDetail(@Query("classId") String classId, @Query("questionnaireId") String questionnaireId);

    /**
     * The map adds to groupId and categoryId rather than overriding them.
     */
    @GET("/business/praxis/getStudentAnswerPraxisList.json")
    Call<PraxisListResp> getStudentAnswerPraxisList(@Query("groupId") String groupId, @Query("categoryId") String categoryId, @QueryMap Map<String,String> queries);

    @GET("/business/praxis/getStudentUnitSummary.json")
    Call<CategoryResp> getStudentUnitSummary(@Query("subjectId") String subjectId, @Query("categoryId") String categoryId);

    /**
     * Although named as a fetch, this is a POST whose PraxisRequest body is serialized by the
     * converter, and its reply is read as MessageListResp.
     */
    @POST("/business/praxis/getSumbitImage.json")
    Call<MessageListResp> getSumbitImage(@Body PraxisRequest praxisRequest);

    /**
     * userId is an int here, while other endpoints take user ids as String, so callers must
     * convert before calling.
     */
    @GET("/business/praxis/getUserMistakeAnswer.json")
    Call<PraxisListResp> getUserMistakeAnswer(@Query("userId") int userId, @Query("subjectId") String subjectId);

    /**
     * submitCorrect, getSumbitImage and submitMistakeAnswer all take a PraxisRequest body but
     * parse different reply types, so the same request object can be sent to each.
     */
    @POST("/business/praxis/submitCorrect.json")
    Call<BaseResp2> submitCorrect(@Body PraxisRequest praxisRequest);

    /**
     * submitHomeWorkPraxis and submitPraxis both post a MessagePair but parse the reply
     * differently: BaseResp2 here and MessageListResp below.
     */
    @POST("/business/praxis/submitHomeWorkPraxis.json")
    Call<BaseResp2> submitHomeWorkPraxis(@Body MessagePair pair);

    @POST("/business/praxis/submitMistakeAnswer.json")
    Call<BaseResponse> submitMistakeAnswer(@Body PraxisRequest quizAnswers);

    @POST("/business/praxis/submitPraxis.json")
    Call<MessageListResp> submitPraxis(@Body MessagePair pair);

    /**
     * The body is the nested Question.AnswerList type.
     */
    @POST("/business/praxis/sumitCheckQuestions.json")
    Call<BaseResponse> sumitCheckQuestions(@Body Question.AnswerList answerList);
}
