/*
 * Declares the Retrofit calls of the group service: creating groups, course groups and schools,
 * applying for and approving membership and school ownership, reading members, managers, apps and
 * school structure, and updating seats, reminders, sort order and settings. Several endpoints are
 * reached by two methods with different parameters or body types: applyBelong, getMembers,
 * queryUserRelation and removeBelongSchool each have such a pair, so the server must accept both
 * shapes. Null String or boxed query values are omitted from the URL, primitive ones always
 * appear, and map-based calls reject null keys or values. Every method returns an unsent Call.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CourseGroupReq;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GraduateListResp;
import cn.soldalix.groups.logic.transport.data.GroupListData;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PersonMemoReq;
import cn.soldalix.groups.logic.transport.data.PersonMemoResp;
import cn.soldalix.groups.logic.transport.data.RelationMessage;
import cn.soldalix.groups.logic.transport.data.RemindSetting;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.logic.transport.data.SchoolBasicQuery;
import cn.soldalix.groups.logic.transport.data.SchoolBelongData;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.data.ScoreReportResp;
import cn.soldalix.groups.logic.transport.data.SeatTableResp;
import cn.soldalix.groups.logic.transport.data.UrlResp;
import cn.soldalix.groups.logic.transport.data.UserRelationList;
import cn.soldalix.groups.logic.transport.data.VisitorDataResp;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The group requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface GroupServer {

    @POST("/business/group/addCourseGroup.json")
    Call<GroupResp> addCourseGroup(@Body CourseGroupReq req);

    @POST("/business/group/addGroup.json")
    Call<GroupResp> addGroup(@Body GroupRequest data);

    /**
     * GroupResp serves as both body and reply here, as it does for approveSemiOpen and
     * editGroupApp, so the whole object goes in the request body.
     */
    @POST("/business/group/addGroupMetaData.json")
    Call<GroupResp> addGroupMetaData(@Body GroupResp resp);

    /**
     * Posts a GroupResp but decodes the reply as BaseResponse, unlike addGroupMetaData just above.
     */
    @POST("/business/group/addSchool.json")
    Call<BaseResponse> addSchool(@Body GroupResp resp);

    /**
     * Takes the same GroupResp body, with the reply decoded as BaseResp2.
     */
    @POST("/business/group/applyAuth.json")
    Call<BaseResp2> applyAuth(@Body GroupResp resp);

    /** A parent's answer to groups asking to join it: each group's "identify" is 2 (pass) or 3 (ignore). */
    @POST("/business/group/auditGroups.json")
    Call<BaseResp2> auditGroups(@Body GroupResp resp);

    /**
     * Shares its path with applyBelongSchool below. This form sends a SchoolBelongData body, and
     * the other sends a SchoolResp.
     */
    @POST("/business/group/applyBelong.json")
    Call<BaseResponse> applyBelong(@Body SchoolBelongData data);

    /** The same application, sent as the group's school with the chosen school as its parent. */
    @POST("/business/group/applyBelong.json")
    Call<BaseResponse> applyBelongSchool(@Body SchoolResp school);

    /**
     * Sends the same SchoolBelongData body as applyBelong, but to a separate auth path.
     */
    @POST("/business/group/applyBelongAuth.json")
    Call<BaseResponse> applyBelongAuth(@Body SchoolBelongData data);

    @POST("/business/group/approveGroupAndClass.json")
    Call<BaseResp2> approveGroupAndClass(@Body GroupResp resp);

    @POST("/business/group/approveSemiOpen.json")
    Call<GroupResp> approveSemiOpen(@Body GroupResp resp);

    @POST("/business/group/classTreeJoinGroup.json")
    Call<BaseResponse> classTreeJoinGroup(@Body RelationMessage relationMessage);

    @POST("/business/group/editGroupApp.json")
    Call<GroupResp> editGroupApp(@Body GroupResp resp);

    @GET("/business/group/findGroupByGroupId.json")
    Call<GroupResp> findGroupByGroupId(@Query("groupId") String groupId);

    @GET("/business/group/getActivityMembersList.json")
    Call<GroupResp> getActivityMembersList(@Query("groupId") String groupId);

    @GET("/business/group/getAllGroupsByParentId.json")
    Call<BaseResponse> getAllGroupsByParentId(@Query("parentId") String parentId);

    @GET("/business/group/getAllSchoolConver.json")
    Call<BaseResponse> getAllSchoolConver();

    /**
     * The whole query comes from the map. The reply is SchoolBelongData, the same type applyBelong
     * and removeBelongSchool send as bodies.
     */
    @GET("/business/group/getAllSchoolList.json")
    Call<SchoolBelongData> getAllSchoolList(@QueryMap Map<String,String> map);

    /**
     * schoolId and type are named queries followed by the entries of the map. A map entry with
     * either name is sent in addition, not instead.
     */
    @GET("/business/group/getAppManager.json")
    Call<GroupResp> getAppManager(@Query("schoolId") String schoolId, @Query("type") String type, @QueryMap Map<String,String> map);

    @GET("/business/group/getAppUrl.json")
    Call<BaseResponse> getAppUrl(@Query("organizationId") String organizationId);

    @GET("/business/group/getApplyDetail.json")
    Call<GroupResp> getApplyDetail(@Query("applyId") String applyId);

    @GET("/business/group/getAppsSummarys.json")
    Call<BaseResponse> getAppsSummarys(@Query("groupId") String groupId);

    /**
     * ts is a primitive long and always present in the URL, while groupId is dropped when null.
     */
    @GET("/business/group/getChildList.json")
    Call<GroupResp> getChildList(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET("/business/group/getCommendStudent.json")
    Call<GroupResp> getCommendStudent(@Query("groupId") String groupId);

    @GET("/business/group/getCommonRelationsByPersonId.json")
    Call<BaseResponse> getCommonRelationsByPersonId(@Query("personId") String personId);

    /**
     * All parameters come from the map, and a null key or value makes Retrofit throw when the
     * request is built.
     */
    @GET("/business/group/getForbidImData.json")
    Call<GroupResp> getForbidImData(@QueryMap Map<String,String> map);

    @GET("/business/group/getGraduateList.json")
    Call<GraduateListResp> getGraduateList(@QueryMap Map<String,String> map);

    @GET("/business/group/getGroupAccountList.json")
    Call<GroupResp> getGroupAccountList(@Query("groupId") String groupId, @QueryMap Map<String,String> map);

    /**
     * localTs is a boxed Long, so passing null omits it from the URL, unlike the primitive ts
     * taken by getChildList or getGroupManagers.
     */
    @GET("/business/group/getGroupAppRelations.json")
    Call<GroupResp> getGroupAppRelations(@Query("groupId") String groupId, @Query("localTs") Long localTs);

    /**
     * Decodes as CourseListResp, not GroupResp as getApplyDetail above does, though both take an
     * applyId.
     */
    @GET("/business/group/getGroupApplyDetail.json")
    Call<CourseListResp> getGroupApplyDetail(@Query("groupId") String groupId, @Query("applyId") String applyId);

    /**
     * Shares MemberCountResp with getGroupMemberCount.
     */
    @GET("/business/group/getGroupApplyList.json")
    Call<MemberCountResp> getGroupApplyList(@Query("groupId") String groupId);

    @GET("/business/group/getGroupInfoByGroupId.json")
    Call<BaseResponse> getGroupInfoByGroupId(@Query("groupId") String groupId);

    @GET("/business/group/getGroupInfoByType.json")
    Call<GroupResp> getGroupInfoByType(@QueryMap Map<String,String> params);

    /**
     * ts is a boxed Long, so null drops it from the URL.
     */
    @GET("/business/group/getGroupList.json")
    Call<GroupResp> getGroupList(@Query("ts") Long ts);

    @GET("/business/group/getGroupManagers.json")
    Call<GroupResp> getGroupManagers(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET("/business/group/getGroupMemberCount.json")
    Call<MemberCountResp> getGroupMemberCount(@Query("groupId") String groupId);

    /**
     * Declared with HashMap rather than Map, so callers must pass a HashMap or a subclass.
     * Retrofit treats it like any other query map.
     */
    @GET("/business/group/getGroupUserInfos.json")
    Call<GroupResp> getGroupUserInfos(@Query("groupId") String groupId, @QueryMap HashMap<String,String> map);

    @GET("/business/group/getGroupWorks.json")
    Call<GroupResp> getGroupWorks(@Query("groupId") String groupId, @Query("ts") long ts);

    /**
     * groupId and msgId are both omitted from the URL when null.
     */
    @GET("/business/group/getIncludingPeopleList.json")
    Call<GroupResp> getIncludingPeopleList(@Query("groupId") String groupId, @Query("msgId") String msgId);

    @GET("/business/group/getIsAppManager.json")
    Call<GroupResp> getIsAppManager(@Query("schoolId") String schoolId, @Query("type") String type, @QueryMap Map<String,String> map);

    /**
     * The first of two overloads on this path. This one adds arbitrary map entries after groupId,
     * and the next sends groupId with a primitive ts that is always present.
     */
    @GET("/business/group/getMembers.json")
    Call<GroupResp> getMembers(@Query("groupId") String groupId, @QueryMap Map<String,String> map);

    @GET("/business/group/getMembers.json")
    Call<GroupResp> getMembers(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET("/business/group/getOnlineAppList.json")
    Call<GroupResp> getOnlineAppList(@Query("schoolId") String schoolId);

    @GET("/business/group/getPayUsers.json")
    Call<BaseResponse> getPayUsers(@QueryMap Map<String,String> map);

    /**
     * userId and personId are each left out of the URL when null.
     */
    @GET("/business/group/getPersonInfo.json")
    Call<GroupResp> getPersonInfo(@Query("userId") String userId, @Query("personId") String personId);

    @GET("/business/group/getPersonMemoName.json")
    Call<PersonMemoResp> getPersonMemoName(@Query("personId") String personId);

    @GET("/business/group/getPhaseMembersList.json")
    Call<GroupResp> getPhaseMembersList(@Query("phaseId") String phaseId, @QueryMap Map<String,String> map);

    /**
     * date is a plain string with no format enforced here, and null omits it.
     */
    @GET("/business/group/getPunchCardStudentList.json")
    Call<GroupResp> getPunchCardStudentList(@Query("groupId") String groupId, @Query("date") String date);

    /**
     * ratingType is sent as given; when it is null, only groupId remains.
     */
    @GET("/business/group/getRattingGroups.json")
    Call<GroupResp> getRattingGroups(@Query("groupId") String groupId, @Query("ratingType") String ratingType);

    @GET("/business/group/getRemindSets.json")
    Call<BaseResponse> getRemindSets(@Query("userId") String userId, @Query("groupId") String groupId);

    @GET("/business/group/getSchoolAppList.json")
    Call<GroupResp> getSchoolAppList(@Query("groupId") String groupId);

    /**
     * A POST that carries schoolId in the query string and a SchoolBasicQuery as the body, with
     * the reply decoded as GroupResp.
     */
    @POST("/business/group/getSchoolBasicInfo.json")
    Call<GroupResp> getSchoolBasicInfo(@Query("schoolId") String schoolId, @Body SchoolBasicQuery defaultQuery);

    @GET("/business/group/getSchoolBelongInfo.json")
    Call<SchoolResp> getSchoolBelongInfo(@Query("groupId") String groupId);

    @GET("/business/group/getSchoolClassByGroupId.json")
    Call<GroupResp> getSchoolClassByGroupId(@Query("groupId") String groupId, @QueryMap Map<String,String> map);

    @GET("/business/group/getSchoolClassList.json")
    Call<BaseResponse> getSchoolClassList(@Query("schoolId") String schoolId);

    /**
     * Also declared with HashMap, and the map is the only source of query parameters.
     */
    @GET("/business/group/getSchoolGroupList.json")
    Call<GroupResp> getSchoolGroupList(@QueryMap HashMap<String,String> map);

    @GET("/business/group/getSchoolInfoByGroupId.json")
    Call<SchoolResp> getSchoolInfoByGroupId(@Query("groupId") String groupId, @Query("ts") long ts);

    @GET("/business/group/getSchoolInfoByGroupIdParentId.json")
    Call<SchoolResp> getSchoolInfoByGroupIdParentId(@Query("groupId") String groupId, @QueryMap Map<String,String> map);

    @GET("/business/group/getSchoolInfoByType.json")
    Call<GroupResp> getSchoolInfoByType(@Query("schoolId") String schoolId, @Query("type") String type);

    @GET("/business/group/getSchoolMembersList.json")
    Call<GroupResp> getSchoolMembersList(@Query("schoolId") String schoolId);

    /**
     * Decodes as UserRelationList, a reply type no other call here uses.
     */
    @GET("/business/group/getSchoolPersonInfo.json")
    Call<UserRelationList> getSchoolPersonInfo(@Query("schoolId") String schoolId, @Query("personId") String personId);

    @GET("/business/group/getSchoolStudentList.json")
    Call<GroupResp> getSchoolStudentList(@Query("userId") String userId, @Query("schoolId") String schoolId);

    @GET("/business/group/getSchoolWaitToAuthList.json")
    Call<BaseResponse> getSchoolWaitToAuthList(@Query("schoolId") String schoolId);

    @GET("/business/group/getSelectSeatUserList.json")
    Call<GroupResp> getSelectSeatUserList(@Query("groupId") String groupId);

    @GET("/business/group/getStudentList.json")
    Call<GroupResp> getStudentList(@Query("groupId") String groupId);

    /**
     * These two supervisor detail calls take the same groupId and userId and differ only in path.
     */
    @GET("/business/group/getSupervisorDetail.json")
    Call<BaseResponse> getSupervisorDetail(@Query("groupId") String groupId, @Query("userId") String userId);

    @GET("/business/group/getSupervisorDetailByProject.json")
    Call<BaseResponse> getSupervisorDetailByProject(@Query("groupId") String groupId, @Query("userId") String userId);

    /**
     * The two supervisor list calls differ only in path, and both decode as ScoreReportResp.
     */
    @GET("/business/group/getSupervisorList.json")
    Call<ScoreReportResp> getSupervisorList(@Query("groupId") String groupId);

    @GET("/business/group/getSupervisorListByProject.json")
    Call<ScoreReportResp> getSupervisorListByProject(@Query("groupId") String groupId);

    @GET("/business/group/getTeacherAppraisalChildList.json")
    Call<BaseResponse> getTeacherAppraisalChildList(@Query("groupId") String groupId);

    @GET("/business/group/getTreeGroup.json")
    Call<GroupResp> getTreeGroup(@Query("groupId") String groupId, @Query("type") String type);

    @GET("/business/group/getTreeGroups.json")
    Call<BaseResponse> getTreeGroups(@Query("userId") String userId);

    @GET("/business/group/getUnActiveMember.json")
    Call<BaseResponse> getUnActiveMember(@Query("groupId") String groupId);

    /**
     * The reply is GroupRelationList, distinct from the GroupResp of the neighbouring member
     * lookups.
     */
    @GET("/business/group/getUserList.json")
    Call<GroupRelationList> getUserList(@Query("groupId") String groupId);

    /**
     * userType is a primitive int and is always sent.
     */
    @GET("/business/group/getUserListByType.json")
    Call<GroupResp> getUserListByType(@Query("groupId") String groupId, @Query("userType") int userType);

    @GET("/business/group/getVCOnlineMembers.json")
    Call<GroupResp> getVCOnlineMembers(@QueryMap Map<String,String> params);

    @GET("/business/group/getVScreenPublishSetting.json")
    Call<GroupResp> getVScreenPublishSetting(@Query("groupId") String groupId);

    @GET("/business/group/getWaitAuthList.json")
    Call<GroupResp> getWaitAuthList(@Query("schoolId") String schoolId);

    @POST("/business/group/joinGroup.json")
    Call<GroupResp> joinGroup(@Body GroupRelationRequest data);

    /**
     * Writes a PersonMemoReq body, while getPersonMemoName reads through PersonMemoResp.
     */
    @POST("/business/group/modifyPersonMemoName.json")
    Call<BaseResponse> modifyPersonMemoName(@Body PersonMemoReq req);

    /**
     * Seat changes travel as a SeatTableResp body and come back as BaseResp2.
     */
    @POST("/business/group/operationSeat.json")
    Call<BaseResp2> operationSeat(@Body SeatTableResp seatTableResp);

    @GET("/business/group/queryAllTeacher.json")
    Call<GroupResp> queryAllTeacher(@Query("groupId") String groupId);

    @GET("/business/group/queryCustomersByGroupId.json")
    Call<GroupResp> queryCustomersByGroupId(@QueryMap Map<String,String> infoMap);

    @GET("/business/group/queryDepotManages.json")
    Call<GroupResp> queryDepotManages(@Query("groupId") String groupId);

    @GET("/business/group/queryFormSchool.json")
    Call<BaseResponse> queryFormSchool(@Query("schoolId") String schoolId, @Query("userId") String userId);

    /**
     * A keyword search with every parameter in the map; Retrofit rejects null keys or values.
     */
    @GET("/business/group/queryGroupByKeywords.json")
    Call<GroupResp> queryGroupByKeywords(@QueryMap Map<String,String> map);

    @GET("/business/group/queryLyAttandanceGroups.json")
    Call<BaseResponse> queryLyAttandanceGroups();

    /**
     * A single personId query whose reply is decoded as UrlResp.
     */
    @GET("/business/group/queryMicroProtal.json")
    Call<UrlResp> queryMicroProtal(@Query("personId") String personId);

    @GET("/business/group/queryPublishGroups.json")
    Call<BaseResponse> queryPublishGroups(@QueryMap Map<String,String> map);

    @GET("/business/group/queryPunchcardChildren.json")
    Call<GroupResp> queryPunchcardChildren(@Query("userId") String userId, @Query("studentId") String studentId);

    @GET("/business/group/querySchoolGroupList.json")
    Call<BaseResponse> querySchoolGroupList(@Query("schoolId") String schoolId);

    @GET("/business/group/querySchoolList.json")
    Call<SchoolResp> querySchoolList(@Query("schoolId") String schoolId);

    /**
     * Overloaded on the same path. This one sends only userId, and the next adds groupId and an
     * extra HashMap of parameters.
     */
    @GET("/business/group/queryUserRelation.json")
    Call<GroupResp> queryUserRelation(@Query("userId") String userId);

    /**
     * groupId and userId come first, then the map entries. A null value in the map fails when the
     * request is built.
     */
    @GET("/business/group/queryUserRelation.json")
    Call<GroupResp> queryUserRelation(@Query("groupId") String groupId, @Query("userId") String userId, @QueryMap HashMap<String,String> map);

    /**
     * Takes no parameters, and only its path and reply type set it apart from queryWelcomeApp
     * below.
     */
    @GET("/business/group/queryVisitorDatas.json")
    Call<VisitorDataResp> queryVisitorDatas();

    @GET("/business/group/queryWelcomeApp.json")
    Call<BaseResponse> queryWelcomeApp();

    @POST("/business/group/removeBelongSchool.json")
    Call<GroupResp> removeBelongSchool(@Body SchoolBelongData data);

    /**
     * page is a primitive int. searchUserByKeyWord below names its page parameter pageId instead.
     */
    @GET("/business/group/searchGroupUserByKeyword.json")
    Call<BaseResponse> searchGroupUserByKeyword(@Query("groupId") String groupId, @Query("keyword") String keyword, @Query("page") int page);

    /**
     * keyword drops out when null, while pageId, a primitive int, is always sent.
     */
    @GET("/business/group/searchUserByKeyWord.json")
    Call<BaseResponse> searchUserByKeyWord(@Query("keyword") String keyword, @Query("pageId") int pageId);

    @POST("/business/group/setAppManager.json")
    Call<GroupResp> setAppManager(@Body AppInfos app);

    @POST("/business/group/setManHaur.json")
    Call<GroupResp> setManHaur(@Body MetaData data);

    /**
     * A GET that takes three query values. isDelete is a primitive int and always appears, while
     * schoolId and appType drop out when null.
     */
    @GET("/business/group/setSchoolApp.json")
    Call<BaseResp2> setSchoolApp(@Query("schoolId") String schoolId, @Query("appType") String appType, @Query("isDelete") int isDelete);

    /**
     * Reuses GroupRelationRequest, the body type of joinGroup, and decodes the reply as GroupResp.
     */
    @POST("/business/group/setSchoolManager.json")
    Call<GroupResp> setSchoolManager(@Body GroupRelationRequest data);

    /**
     * The singular form posts one RemindSetting to submitRemindSetting.json, while
     * submitRemindSettings below posts a RemindSettingsResp to a separate path.
     */
    @POST("/business/group/submitRemindSetting.json")
    Call<BaseResponse> submitRemindSetting(@Body RemindSetting setting);

    @POST("/business/group/updateGroupApply.json")
    Call<BaseResponse> updateGroupApply(@Body GroupResp resp);

    /**
     * Posts a GroupRequest, the same body type addGroup sends, and decodes the reply as GroupResp.
     */
    @POST("/business/group/updateGroupSort.json")
    Call<GroupResp> updateGroupSort(@Body GroupRequest data);

    @POST("/business/group/submitRemindSettings.json")
    Call<BaseResponse> submitRemindSettings(@Body RemindSettingsResp settings);

    /**
     * Posts a GroupListData body in one request and decodes the reply as GroupResp.
     */
    @POST("/business/group/updateGroups.json")
    Call<GroupResp> updateGroups(@Body GroupListData data);

    /**
     * The second method on the removeBelongSchool path. It sends a SchoolResp body where
     * removeBelongSchool sends SchoolBelongData, and both decode as GroupResp.
     */
    @POST("/business/group/removeBelongSchool.json")
    Call<GroupResp> removeBelongSchools(@Body SchoolResp schools);
}
