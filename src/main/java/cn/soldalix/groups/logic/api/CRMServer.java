/*
 * Maps customer-relationship endpoints onto Retrofit methods: clients and contacts, default
 * responsible persons, contracts and products, school search, work-order app prototypes, agents
 * and projects. Each method describes one request and returns an unsent Call decoded by the
 * Retrofit converter. GroupDetailResp serves as both a request body and a reply. The two
 * getClientInfo overloads reach different paths, /rest with a ts query versus /business with
 * clientId in the path, so the argument types select the endpoint. Primitive long ts values are
 * always sent, while the boxed Long ts of the school search is dropped when null.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.PrototypeRequest;
import cn.soldalix.groups.logic.transport.data.PrototypeList;
import cn.soldalix.groups.logic.transport.data.MetaRelationData;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.data.CriticalMissionResp;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.data.ContactResp;
import cn.soldalix.groups.logic.transport.data.AppSummaryResp2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ContactBundle;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * CRM相关api
 */
public interface CRMServer {
    //********************************  CRM相关  **********************************/
    //获取客户(CRM)列表
    @GET("/business/crm/query/client.json")
    Call<GroupDetailResp> getClientList();

    //获取客户(CRM)列表
    @GET("/rest/crm/query/client/list/{group_number}.json")
    Call<CrmClientInfoResp> getClientListByGroupNumber(@Path("group_number") String groupNumber, @Query("ts") long ts);

    //获取客户(CRM)详情
    @GET("/rest/crm/query/client/detail.json")
    Call<GroupDetailResp> getClientInfo(@Query("clientId") String clientId, @Query("ts") long ts);

    // 通过clientId，查询/获取机构信息crm相关信息
    @GET("/business/crm/query/client/{clientId}.json")
    Call<GroupDetailResp> getClientInfo(@Path("clientId") String clientId, @Query("groupId") String groupId);

    //CRM中编辑客户信息接口
    @POST("/business/crm/add/client.json")
    Call<GroupDetailResp> editClient(@Body ContactBundle result, @Query("msgId") String msgId);
    /**
     * CRM中发送的删除客户请求
     **/
    @POST("/rest/crm/modify/client.json")
    Call<GroupDetailResp> deleteClient(@Body ContactBundle result);

    //获取CRM中客户联系人列表
    @GET("/base/group/user/{group_number}.json?userType=5")
    Call<GroupDetailResp> getContactList(@Path("group_number") String groupNumber);

    //获取CRM中客户活跃情况
    @GET("/rest/statistics/teacterStudentActive/{userId}.json")
    Call<GroupDetailResp> getClientActiveList(@Path("userId") String userId);

    //获取CRM中梳理列表
    @GET("/business/crm/peschools")
    Call<GroupResp> getPesSchools(@QueryMap Map<String, String> params);

    //********************************  CRM相关  **********************************/


    //获取CRM中负责人人员列表
    @GET("/business/crm/defaultperson/{appType}/{groupId}")
    Call<GroupDetailResp> getDefaultPersonList(@Path("appType") String appType, @Path("groupId") String groupId);

    //CRM中编辑负责人列表
    @POST("/business/crm/defaultperson/add")
    Call<GroupDetailResp> editDefaultPerson(@Body GroupDetailResp listResp);

    //服务信息反馈
    @GET("/business/crm/criticalmission/{msgId}")
    Call<CriticalMissionResp> getImportantTaskFeelbacks(@Path("msgId") String msgId);

    //请求客户(CRM)合同列表
    @GET("/business/crm/list/contract")
    Call<ContractResp> getContractList(@Query("clientId") String clientId);

    //请求客户(CRM)可领用列表
    @GET("/business/crm/list/product/manage/{groupId}.json")
    Call<Contract> getCRMProducts(@Path("groupId") String groupId);

    //查询客户现在领用的产品列表
    @GET("/business/crm/product/inBorrow.json")
    Call<Contract> getInborrow(@Query("groupId") String groupId, @Query("userId") String userId);

    //请求客户(CRM)构成部件列表
    @GET("/business/crm/list/product/component.json")
    Call<Contract> getProductComponents(@Query("schoolId") String schoolId, @Query("productId") String productId);

    //********************************  搜索学校相关  **********************************/
    //根据groupId 获取学校列表
    @GET("/base/school/query/{groupId}")
    Call<SchoolListResp> getSearchSchoolList(@Path("groupId") String groupId, @Query("ts") Long ts);

    //********************************  搜索学校相关  **********************************/

    //********************************  CRM机构沟通列表 (带app执行人)相关  **********************************/
    //获取CRM机构沟通列表 (带app执行人)
    @GET("/base/group/list/appGroup.json")
    Call<GroupResp> getCRMGroupList(@Query("schoolId") String schoolId, @Query("type") String type);

    //获取机构所有应用执行人列表
    @GET("/business/worksheet/query/responsible/V2")
    Call<GroupResp> getAppExecutePerson(@Query("groupId") String groupId, @Query("clientTypeCategoryIds") String clientTypeCategoryIds, @Query("workSheetAppId") Long workSheetAppId);

    //获取某个应用的执行人列表
    @GET("/business/worksheet/query/responsible/detail/V3")
    Call<GroupResp> getAppExecutePersonV2(@Query("groupId") String groupId, @Query("appCategoryId") String appCategoryId);

    //获取用户可创建工单app列表
    @GET("/business/crmscheme/prototype/{schoolId}")
    Call<PrototypeList> getCrmSchemeProductes(@Path("schoolId") String schoolId, @Query("categoryIds") String categoryIds);

    //编辑crm维护的客户工单app
    @POST("/business/crmscheme/prototype/add")
    Call<BaseResp2> addOrUpdatePrototype(@Body PrototypeRequest reqBody);

    //维护客户参与的工单app(排序)
    @POST("/business/crmscheme/prototype/sort")
    Call<BaseResp2> prototypeSort(@Body PrototypeRequest reqBody);

    /**
     * Agent lists and agent contacts both decode into SchoolListResp, the same type as the school
     * search above.
     */
    @GET("/business/crm/agent/list")
    Call<SchoolListResp> getCrmChannelListByGroupNumber(@Query("groupId") String groupId);

    /**
     * channelId is percent-encoded into the path, so it must be non-null.
     */
    @GET("/business/crm/agent/contacts/{channelId}")
    Call<SchoolListResp> getCrmChannelContactByChannelId(@Path("channelId") String channelId);

    /**
     * Uses the /rest root with a .json suffix. Its reply type AppSummaryResp2 is shared with the
     * client, overall and contract summaries below.
     */
    @GET("/rest/agent/query/detail/{channelId}.json")
    Call<AppSummaryResp2> getCrmChannelSummary(@Path("channelId") String channelId);

    /**
     * Differs from getClientList's path only by lacking the .json suffix, and it adds a groupId
     * query. It decodes into CrmClientInfoResp rather than GroupDetailResp.
     */
    @GET("/business/crm/query/client")
    Call<CrmClientInfoResp> getCrmClientListByGroupNumber(@Query("groupId") String groupId);

    /**
     * Returns ContactResp, not the GroupDetailResp that getContactList uses for group members.
     */
    @GET("/business/crm/client/contact/list")
    Call<ContactResp> getCrmContactByClientId(@Query("clientId") String clientId);

    /**
     * The client-level counterpart of the channel summary: it has the same reply type but is keyed
     * by a clientId query instead of a path segment.
     */
    @GET("/business/crm/client/app/statistics")
    Call<AppSummaryResp2> getCrmClientSummary(@Query("clientId") String clientId);

    @GET("/business/crm/app/summary.json")
    Call<AppSummaryResp2> getCrmSummaryList(@Query("groupId") String groupId);

    /**
     * Filters come only from the params map, and the two detail calls below share ProjectList as
     * their reply type.
     */
    @GET("/business/crm/project/list.json")
    Call<ProjectList> getCrmProjectList(@QueryMap Map<String, String> params);

    @GET("/business/crm/project/detail.json")
    Call<ProjectList> getCrmProjectDetailByMsgId(@Query("msgId") String msgId);

    /**
     * The Java parameter is named msgId but is sent as the id query parameter.
     * getCrmProjectDetailById("42") requests /rest/project/detail.json?id=42, whereas
     * getCrmProjectDetailByMsgId("42") sends msgId=42 to the /business path.
     */
    @GET("/rest/project/detail.json")
    Call<ProjectList> getCrmProjectDetailById(@Query("id") String msgId);

    /**
     * personId fills the path segment and groupId the query. For example, personId 7 with groupId
     * null gives /rest/contract/query/user/7.json with no query string.
     */
    @GET("/rest/contract/query/user/{personId}.json")
    Call<ContractResp> getCrmContractByUser(@Path("personId") String personId,@Query("groupId") String groupId);

    /**
     * groupNumber goes into the path, and each params entry is appended as a query parameter.
     */
    @GET("/business/crm/query/contract/{group_number}")
    Call<ContractResp> getCrmContractListByGroupNumber(@Path("group_number") String groupNumber, @QueryMap Map<String, String> params);
    /**
     * Contract detail decodes into MessageListResp rather than ContractResp.
     */
    @GET("/business/crm/contract/{contractId}.json")
    Call<MessageListResp> getCrmContractDetail(@Path("contractId") String contractId);

    @GET("/business/crm/contract/summary")
    Call<AppSummaryResp2> getCrmContractSummary(@Query("msgId") String msgId);

    /**
     * This path has no leading slash, so it is resolved relative to the Retrofit base URL's path,
     * while every other path here starts at the host root. type and contractId are both required
     * path segments.
     */
    @GET("business/crm/list/modifyRecord/{type}/{contractId}")
    Call<ContractResp> getContractModifyRecoreds(@Path("type") String type, @Path("contractId") String contractId);

    /**
     * Decodes into CrmClientInfoResp, the type also used for the client lists.
     */
    @GET("/rest/statistics/queryUserActivePercent/{schoolId}.json")
    Call<CrmClientInfoResp> getSchoolActive(@Path("schoolId") String schoolId);

    /**
     * Posts to the same /rest/crm/modify/client.json URL as deleteClient, with the same
     * ContactBundle body type. updateMetaDatas posts there too with a MetaRelationData body, so
     * only the body contents distinguish these requests.
     */
    @POST("/rest/crm/modify/client.json")
    Call<GroupDetailResp> updateClientContacts(@Body ContactBundle req_body);
    // 查询工单中的客户
    @GET("/business/worksheet/query/client/list")
    Call<GroupDetailResp> queryWorksheetListByKeyword(@Query("schoolId") String schoolId, @Query("name") String name, @Query("currentPage") Integer currentPage);
    // 更新元数据
    @POST("/rest/crm/modify/client.json")
    Call<GroupDetailResp> updateMetaDatas(@Body MetaRelationData req_body);
    //设置 客户关系
    @POST("/rest/crm/add/client/member.json")
    Call<GroupDetailResp> updateRelations(@Body MetaRelationData req_body);

}
