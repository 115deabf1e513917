/*
 * Declares the Retrofit calls of the category service: lookups of categories, chapters, versions,
 * positions, medals, grade settings, assets and evaluation data, plus POSTs that add or edit
 * forms, settings and base info. Every path begins with a slash, so Retrofit resolves it against
 * the host of the base URL and drops any path the base URL carries. A null String or boxed query
 * value is left out of the URL, while a primitive long or int is always sent. Callers build the
 * Call here and run it elsewhere, once per Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.EvaluationResp;

import cn.soldalix.groups.logic.transport.data.GroupResp;

import cn.soldalix.groups.logic.transport.data.AccompanimentMusicResp;
import cn.soldalix.groups.logic.transport.data.AppraisalResp2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CrmCategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryDataResp;
import cn.soldalix.groups.logic.transport.data.CategoryListResp3;
import cn.soldalix.groups.logic.transport.data.AssetModelResp;
import cn.soldalix.groups.logic.transport.data.AssetBorrowInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryTreeResp;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.CountListResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.DefaultExecuterReq;
import cn.soldalix.groups.logic.transport.data.GradeSettingsResp;
import cn.soldalix.groups.logic.transport.data.MetaDataHolder;
import cn.soldalix.groups.logic.transport.data.PageResult;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TimeListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The category requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface CategoryServer {

    /**
     * Mixes the query string with a body: groupId goes into the URL and the CategoryResp is
     * serialized into the request body by the converter the Retrofit instance was built with.
     */
    @POST("/business/category/addApprovalForm.json")
    Call<BaseResponse> addApprovalForm(@Query("groupId") String groupId, @Body CategoryResp resp);

    /**
     * Same pairing as addApprovalForm, but the reply is decoded as CategoryResp rather than
     * BaseResponse, so callers read the result through that type.
     */
    @POST("/business/category/addApprovalPerson.json")
    Call<CategoryResp> addApprovalPerson(@Query("groupId") String groupId, @Body CategoryResp resp);

    /**
     * Adds a grade setting from a GradeSettingsResp body, the same type the two
     * queryExamGradeSetting calls return.
     */
    @POST("/business/category/addExamGradeSetting.json")
    Call<BaseResponse> addExamGradeSetting(@Body GradeSettingsResp info);

    /**
     * Deletion is sent as a POST carrying the whole CourseListResp, and the reply is decoded as
     * GroupResp.
     */
    @POST("/business/category/deleteCourseCatagpry.json")
    Call<GroupResp> deleteCourseCatagpry(@Body CourseListResp courseListResp);

    @POST("/business/category/editCategory.json")
    Call<CategoryResp> editCategory(@Body CategoryResp categoryResp);

    @POST("/business/category/editInsitu.json")
    Call<BaseResponse> editInsitu(@Body QuestionnaireData resDate);

    @GET("/business/category/fixedAsseInventory.json")
    Call<BaseResponse> fixedAsseInventory(@Query("type") String type, @Query("groupId") String groupId);

    /**
     * Every key and value of the map becomes a query parameter. Retrofit rejects a null map, key
     * or value when the request is built, so callers must drop empty entries first.
     */
    @GET("/business/category/getAppcategoryList.json")
    Call<CategoryResp> getAppcategoryList(@QueryMap Map<String,String> tag);

    @GET("/business/category/getApprovalForm.json")
    Call<CategoryResp> getApprovalForm(@Query("groupId") String groupId);

    @GET("/business/category/getBaseInfo.json")
    Call<BaseResponse> getBaseInfo(@Query("id") String id);

    @GET("/business/category/getCRMCategoryList.json")
    Call<CrmCategoryResp> getCRMCategoryList(@Query("groupId") String groupId);

    /**
     * Two overloads share this path. This one sends type with groupId, and the next sends type
     * with a timestamp ts, so the server sees different parameter sets at the same endpoint.
     */
    @GET("/business/category/getCategoryList.json")
    Call<CategoryResp> getCategoryList(@Query("type") String type, @Query("groupId") String groupId);

    /**
     * ts is a primitive long, so it is always sent; passing 0 still appears in the URL as ts=0.
     */
    @GET("/business/category/getCategoryList.json")
    Call<CategoryResp> getCategoryList(@Query("type") String type, @Query("ts") long ts);

    /**
     * parentId is a named query. If the map also holds a parentId key, both are appended and the
     * server receives the parameter twice.
     */
    @GET("/business/category/getCategoryListByParentId.json")
    Call<CategoryResp> getCategoryListByParentId(@Query("parentId") String parentId, @QueryMap Map<String,String> tag);

    /**
     * The reply is BaseResponse, not CategoryResp as with the neighbouring list calls, and ts is
     * always sent.
     */
    @GET("/business/category/getCategoryListByVersionId.json")
    Call<BaseResponse> getCategoryListByVersionId(@Query("versionId") String versionId, @Query("ts") long ts);

    /**
     * Overloaded with the next method on the same path. This form lets the caller pass any
     * parameters, while the other fixes them to type and ts.
     */
    @GET("/business/category/getCategoryNewList.json")
    Call<CategoryResp> getCategoryNewList(@QueryMap Map<String,String> params);

    @GET("/business/category/getCategoryNewList.json")
    Call<CategoryResp> getCategoryNewList(@Query("type") String type, @Query("ts") long ts);

    /**
     * Takes the same three parameters as getCategoryQueryUnit below but targets a different path.
     */
    @GET("/business/category/getCategoryQueryKnowledge.json")
    Call<CategoryResp> getCategoryQueryKnowledge(@Query("groupId") String groupId, @Query("extra") String extra, @Query("type") String type);

    @GET("/business/category/getCategoryQueryOutline.json")
    Call<CategoryResp> getCategoryQueryOutline(@Query("groupId") String groupId, @QueryMap Map<String,String> data);

    @GET("/business/category/getCategoryQueryUnit.json")
    Call<CategoryResp> getCategoryQueryUnit(@Query("groupId") String groupId, @Query("extra") String extra, @Query("type") String type);

    @GET("/business/category/getCategorySummary.json")
    Call<CategoryResp> getCategorySummary(@Query("groupId") String groupId, @Query("type") String type);

    /**
     * Keyed only by categoryType, a query name no other call here uses.
     */
    @GET("/business/category/getCategroyByType.json")
    Call<CategoryResp> getCategroyByType(@Query("categoryType") String categoryType);

    @GET("/business/category/getChapterList.json")
    Call<CategoryResp> getChapterList(@Query("parentId") String parentId, @QueryMap Map<String,String> tag);

    @GET("/business/category/getClassMedals.json")
    Call<CategoryResp> getClassMedals(@Query("groupId") String groupId);

    @GET("/business/category/getClassroomPlaceList.json")
    Call<CategoryResp> getClassroomPlaceList(@QueryMap Map<String,String> tag);

    @GET("/business/category/getCommendTemplate.json")
    Call<BaseResponse> getCommendTemplate(@Query("id") String id);

    @GET("/business/category/getDefaultExecuters.json")
    Call<BaseResponse> getDefaultExecuters(@QueryMap Map<String,String> params);

    @GET("/business/category/getEvaluationCategroy.json")
    Call<CategoryResp> getEvaluationCategroy(@Query("groupId") String groupId);

    /**
     * id is a primitive long and always sent, while versionId is left out when null.
     */
    @GET("/business/category/getExamRoomDetail.json")
    Call<ReportData> getExamRoomDetail(@Query("versionId") String versionId, @Query("id") long id);

    @GET("/business/category/getHandOverPostType.json")
    Call<CategoryResp> getHandOverPostType(@Query("parentId") String parentId, @Query("userId") String userId, @Query("groupId") String groupId);

    @GET("/business/category/getNewClassEvaluateMedal.json")
    Call<CategoryTreeResp> getNewClassEvaluateMedal(@Query("groupId") String groupId);

    /**
     * page is a primitive int and always appears in the query. arg3 is sent under that literal
     * name and omitted when null.
     */
    @GET("/business/category/getParticipantList.json")
    Call<PageResult> getParticipantList(@Query("id") String id, @Query("type") String type, @Query("page") int page, @Query("arg3") String arg3);

    @GET("/business/category/getParticipantSummary.json")
    Call<CountListResp> getParticipantSummary(@Query("id") String id);

    @GET("/business/category/getPositionCategory.json")
    Call<CategoryResp> getPositionCategory(@Query("type") String type, @Query("groupId") String groupId);

    @GET("/business/category/getPraxisCategoryLists.json")
    Call<CategoryResp> getPraxisCategoryLists(@QueryMap Map<String,String> tag);

    /**
     * ownerId is the only query; a null one leaves the request without parameters.
     */
    @GET("/business/category/getRattingMetaData.json")
    Call<CategoryResp> getRattingMetaData(@Query("ownerId") String ownerId);

    @GET("/business/category/getRepairType.json")
    Call<BaseResponse> getRepairType(@Query("type") String type);

    @GET("/business/category/getScheduleInfos.json")
    Call<TimeListResp> getScheduleInfos(@Query("groupId") String groupId);

    /**
     * groupId drops out when null, while ts, a primitive long, never does.
     */
    @GET("/business/category/getSchoolColumnCategory.json")
    Call<CategoryResp> getSchoolColumnCategory(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET("/business/category/getSchoolColumnItemsList.json")
    Call<BaseResponse> getSchoolColumnItemsList(@QueryMap Map<String,String> params);

    @GET("/business/category/getSchoolColumnList.json")
    Call<BaseResponse> getSchoolColumnList(@QueryMap Map<String,String> params);

    @GET("/business/category/getSchoolMyColumnCategory.json")
    Call<CategoryResp> getSchoolMyColumnCategory(@Query("groupId") String groupId);

    @GET("/business/category/getSchoolPositionByType.json")
    Call<CategoryResp> getSchoolPositionByType(@Query("schoolId") String schoolId, @Query("type") String type);

    @GET("/business/category/getSchoolPostions.json")
    Call<BaseResponse> getSchoolPostions(@Query("schoolId") String schoolId);

    @GET("/business/category/getSubjectEvaluationDetail.json")
    Call<BaseResponse> getSubjectEvaluationDetail(@Query("id") String id);

    @GET("/business/category/getSubjectEvaluationStudentList.json")
    Call<AppraisalResp2> getSubjectEvaluationStudentList(@Query("groupId") String groupId);

    @GET("/business/category/getSubjectevaluationList.json")
    Call<BaseResponse> getSubjectevaluationList(@Query("publishId") String publishId, @Query("childrenId") String childrenId);

    @GET("/business/category/getSymptomTemp.json")
    Call<BaseResponse> getSymptomTemp(@Query("id") String id);

    /**
     * publishId and arg1 go into the query under those exact names.
     */
    @GET("/business/category/getTeacherReviewList.json")
    Call<CategoryResp> getTeacherReviewList(@Query("publishId") String publishId, @Query("arg1") String arg1);

    @GET("/business/category/getTestingArrageDetail.json")
    Call<CategoryResp> getTestingArrageDetail(@Query("versionId") String versionId, @Query("id") long id);

    /**
     * parentId is named and the rest of the query comes from the map. The reply is CategoryResp,
     * as with getChapterList and getCategoryListByParentId.
     */
    @GET("/business/category/getVersionCategoryList.json")
    Call<CategoryResp> getVersionCategoryList(@Query("parentId") String parentId, @QueryMap Map<String,String> tag);

    @GET("/business/category/getVersionSummary.json")
    Call<CategoryResp> getVersionSummary(@Query("groupId") String groupId);

    /**
     * Decoded as CategoryListResp3, a different reply type from the other category lookups.
     */
    @GET("/business/category/getWorkType.json")
    Call<CategoryListResp3> getWorkType(@Query("type") String type);

    @POST("/business/category/modifyProjectItems.json")
    Call<BaseResponse> modifyProjectItems(@Body QuestionnaireData projectAnswersReqDate);

    @GET("/business/category/queryAccompanimentMusic.json")
    Call<AccompanimentMusicResp> queryAccompanimentMusic(@QueryMap Map<String,String> params);

    @GET("/business/category/queryAllowAssemanageTypeList.json")
    Call<BaseResponse> queryAllowAssemanageTypeList(@QueryMap Map<String,String> params);

    @GET("/business/category/queryAllowScrapAsseList.json")
    Call<AssetModelResp> queryAllowScrapAsseList(@QueryMap Map<String,String> params);

    @GET("/business/category/queryAssemanageTypeList.json")
    Call<CategoryResp> queryAssemanageTypeList(@Query("type") String type);

    @GET("/business/category/queryBorrowApplyList.json")
    Call<AssetBorrowInfo> queryBorrowApplyList(@Query("type") String type, @Query("groupId") String groupId);

    /**
     * Both grade-setting queries take a free parameter map and decode as GradeSettingsResp; only
     * the path differs.
     */
    @GET("/business/category/queryExamGradeSetting.json")
    Call<GradeSettingsResp> queryExamGradeSetting(@QueryMap Map<String,String> params);

    @GET("/business/category/queryExamGradeSettingDetial.json")
    Call<GradeSettingsResp> queryExamGradeSettingDetial(@QueryMap Map<String,String> params);

    @GET("/business/category/queryFromInital.json")
    Call<CategoryResp> queryFromInital(@Query("type") String type, @Query("categoryId") String categoryId);

    @GET("/business/category/queryProfiles.json")
    Call<EvaluationResp> queryProfiles(@QueryMap Map<String,String> params);

    /**
     * userId is a boxed Long, so a null value drops the parameter instead of failing. The map adds
     * further parameters after it.
     */
    @GET("/business/category/queryWeeklyRattingItems.json")
    Call<BaseResponse> queryWeeklyRattingItems(@Query("userId") Long userId, @QueryMap Map<String,String> params);

    /**
     * Takes no parameters and decodes straight into the nested CategoryResp.Category type rather
     * than a wrapper response.
     */
    @GET("/business/category/queryWeeklyRattingTimes.json")
    Call<CategoryResp.Category> queryWeeklyRattingTimes();

    @POST("/business/category/setBaseInfo.json")
    Call<BaseResponse> setBaseInfo(@Body MetaDataHolder holder);

    /**
     * Posts a CategoryDataResp and decodes the reply as BaseResp2 rather than BaseResponse.
     */
    @POST("/business/category/setClassroomPlace.json")
    Call<BaseResp2> setClassroomPlace(@Body CategoryDataResp categoryDataResp);

    @POST("/business/category/setDefaultExecuter.json")
    Call<BaseResponse> setDefaultExecuter(@Body DefaultExecuterReq executerReq);

    /**
     * Posts QuestionnaireData, the same body type as editInsitu and modifyProjectItems, to its own
     * path.
     */
    @POST("/business/category/submitSchoolInsitutionInfo.json")
    Call<BaseResponse> submitSchoolInsitutionInfo(@Body QuestionnaireData resDate);
}
