package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.PraiseListResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The subscriber requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface SubscriberServer {

    @POST("/business/subscriber/addSubscriber.json")
    Call<SubscriberResp> addSubscriber(@Body ArrayList<SubscriberResp.SubscriberInfo> s);

    @GET("/business/subscriber/getSubscriberList.json")
    Call<SubscriberResp> getSubscriberList();

    @GET("/business/subscriber/searchSubscriberList.json")
    Call<SubscriberResp> searchSubscriberList(@Query("key") String key, @Query("pageNumber") int pageNumber);

    @GET("/business/subscriber/getSubscriberInfo.json")
    Call<PraiseListResp> getSubscriberInfo(@Query("userId") String userId, @Query("type") String type);

    @POST("/business/subscriber/subscribe.json")
    Call<BaseResponse> subscribe(@Query("id") String id, @Query("userId") String userId);

    /** The V-show subscribe groups of the user, each with its subscribed status ("subscribe"). */
    @GET("/business/subscriber/vshow/list.json")
    Call<PraiseListResp> getVShowSubscribers(@Query("userId") String userId, @Query("type") String type);

    /** Switches the user's subscription to one V-show subscribe group on or off. */
    @POST("/business/subscriber/vshow/update.json")
    Call<BaseResp2> updateVShowSubscribe(@Query("id") String id, @Query("userId") String userId);
}
