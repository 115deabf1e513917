/*
 * Declares the admission-notice endpoints as a Retrofit service. Retrofit generates the
 * implementation, and each method builds one request from its annotation and arguments. The
 * returned Call sends nothing until it is executed or enqueued. Replies are decoded into the
 * listed response types by the converter the Retrofit instance was built with.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionListResp;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionNoticePreviewResp;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionStringResp;
import cn.soldalix.groups.logic.transport.data.uc.admission.AdmissionUserResp;
import cn.soldalix.groups.logic.transport.data.uc.notice.NoticeListResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AdmissionServer {

    //入学通知封面列表
    @GET("/business/admissionnotice/image/list")
    Call<AdmissionListResp> getAdmissionCoverList(@QueryMap Map<String, String> params);

    // 通过schoolId获取 应发布入学通知的班级列表
    @GET("/base/group/list/administrativeClassess")
    Call<GroupResp> getAdmissionGroupList(@Query("schoolId") String schoolId, @Query("flag") String isAll);

    // 获取通知书详情
    @GET("/business/admissionnotice/detail/{noticeId}")
    Call<AdmissionNoticePreviewResp> getAdmissionNoticeDetail(@Path("noticeId") String noticeId);

    // 家长通过 通知Id获取发给该家长的通知详情，绑定情况，与入学手续情况 等
    @GET("/business/admissionnotice/receiver/personal")
    Call<AdmissionNoticePreviewResp> getAdmissionNoticePerson(@Query("noticeId") String noticeId,@Query("userId") String userId);

    // 获取管理员设置的基本信息
    @GET("/business/admissionnotice/base/data")
    Call<AdmissionUserResp> getAdmissionUserInfo(@Query("schoolId") String schoolId,@Query("userId") String userId);

    // 获取可发送的班级列表
    @GET("/business/admissionnotice/sended/groups")
    Call<AdmissionStringResp> getFilterGroups(@Query("schoolId") String schoolId);

    // 获取学校的入学通知列表
    @GET("/business/admissionnotice/list")
    Call<NoticeListResponse> getAdmissionNoticeList(@Query("schoolId") String schoolId);
}
