/*
 * Declares the practice endpoints as a Retrofit interface: each method returns an unexecuted Call
 * that Retrofit builds from the annotated path and parameters, and each Call runs once through
 * execute or enqueue. Paths begin with a slash, so they resolve against the host of the base URL
 * and drop any path the base URL carries.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PracticeData;
import cn.soldalix.groups.logic.transport.data.UserGroupResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The practice requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface PracticeServer {

    @GET("/business/practice/getMySubscriberPracticeList.json")
    Call<PracticeData> getMySubscriberPracticeList(@Query("userId") String userId, @Query("extensionId") String extensionId);

    /**
     * Map entries are appended after userId as extra query parameters, so a map key of userId
     * would send the parameter twice rather than replace it; a null key or value in the map makes
     * Retrofit throw when the request is built.
     */
    @GET("/business/practice/getNewPracticeMessageDetail.json")
    Call<MessageListResp> getNewPracticeMessageDetail(@Query("userId") String userId, @QueryMap Map<String,String> map);

    @GET("/business/practice/getPracticeCategoryList.json")
    Call<CategoryResp> getPracticeCategoryList(@Query("userId") String userId, @QueryMap Map<String,String> map);

    @GET("/business/practice/getPracticeMessageList.json")
    Call<MessageListResp> getPracticeMessageList(@Query("retainDate") String retainDate, @Query("messageTitle") String messageTitle);

    @GET("/business/practice/getPracticePassList.json")
    Call<UserGroupResp> getPracticePassList(@Query("retainDate") String retainDate);

    @GET("/business/practice/getPracticePushList.json")
    Call<PracticeData> getPracticePushList(@Query("retainDate") String retainDate, @Query("messageTitle") String messageTitle);

    @POST("/business/practice/practiceSubscriber.json")
    Call<BaseResponse> practiceSubscriber(@Body PracticeData data);

    @GET("/business/practice/practiceSummary.json")
    Call<PracticeData> practiceSummary(@Query("groupId") String groupId);
}
