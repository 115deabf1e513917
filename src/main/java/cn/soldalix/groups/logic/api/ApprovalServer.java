/*
 * Declares approval, document-approver, metadata and work-order audit endpoints as Retrofit calls.
 * Each method only describes a request, and nothing is sent until the returned Call is executed or
 * enqueued. ApprovalResp, ApprovalResp2 and its nested ApprovalItem serve both as decoded replies
 * and, for the POST methods, as request bodies serialized by the Retrofit converter. Every path
 * starts with a slash, so /business, /rest and /base paths all resolve from the host of the base
 * URL.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaResp;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.BaseResp2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Query maps passed to getApprovalPerson and getWorkOrderPricipalList must hold no null keys or
 * values, or Retrofit rejects the request. Each entry is added as one query parameter.
 */
public interface ApprovalServer {
    //获取人员审批 审批人/处理人详情
    @GET("/business/approve/treatDetails.json")
    Call<ApprovalResp> getApprovalPerson(@QueryMap Map<String, String> data);

    //添加人员审批 审批人/处理人
    @POST("/business/approve/audit.json")
    Call<ApprovalResp> addApprovalPerson(@Query("groupId") String groupId, @Body ApprovalResp approvalPerson);

    //添加工单审批 审批人/处理人
    @POST("/rest/workorder/add/audit.json")
    Call<ApprovalResp> addWorkOrderPricipal(@Body ApprovalResp approvalPerson);

    //修改工单配置
    @POST("/business/workorder/add/audit.json")
    Call<ApprovalResp> editWorkOrderAudit(@Body ApprovalMetaResp approvalPerson);

    //获取文档审批人列表(负责人/审批人/查看人/设置分类)
    @GET("/business/document/getUsers/{msgId}")
    Call<ApprovalResp2> getDocumentApprovers(@Path("msgId") String appId);

    // 添加文档审批人列表(负责人/审批人/查看人/设置分类)
    @POST("/business/document/add/user")
    Call<BaseResp2> addDocumentApprovers(@Body ApprovalResp2.ApprovalItem approval);

    // 添加查看人
    @POST("/business/document/add/LookuUser")
    Call<BaseResp2> addLookuUser(@Body ApprovalResp2 approvalResp2);

    //获取元数据类别审批人列表(负责人/审批人/查看人/设置分类)
    @GET("/base/metadata/query/{schoolId}/{metaType}")
    Call<MetaDataList> getMetaDataForType(@Path("schoolId") String schoolId, @Path("metaType") String metaType);

    //获取审批管理人设置中的应用和群组列表
    @GET("/rest/approve/approveManage.json")
    Call<ApprovalResp> getApprovalManagerList(@Query("groupId") String schoolId);

    //获取签名设置列表
    @GET("/business/approve/metaData/{appType}/{schoolId}")
    Call<ApprovalResp> getApproveSignSetting(@Path("appType") String appType, @Path("schoolId") String schoolId);

    //获取项目&文档中分类列表
    @GET("/business/document/list/item/{schoolId}")
    Call<ApprovalResp2> getDocumentType(@Path("schoolId") String schoolId, @Query("groupId") String groupId);

    //工单中日志负责人列表数据(包括分类，日志，审批人)
    @GET("/business/workorder/treatDetails.json")
    Call<ApprovalResp> getWorkOrderPricipalList(@QueryMap Map<String, String> data);

    //查询工单审批人列表
    @GET("/business/workorder/treatDetails.json")
    Call<ApprovalResp> getWorkOrderAudit(@Query("groupId") String groupId);

    /**
     * This overload hits the same treatDetails.json endpoint as the one-argument getWorkOrderAudit
     * and adds a type parameter. Passing null for type drops that parameter, so the request equals
     * the one-argument form.
     */
    @GET("/business/workorder/treatDetails.json")
    Call<ApprovalResp> getWorkOrderAudit(@Query("groupId") String groupId,@Query("type")String type);

}
