/*
 * Declares the rating record and read-status endpoints, using path placeholders for the group
 * number and message id alongside query parameters.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.RatingData;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.data.ReadStatus;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 评比记录与消息的阅读情况
 */
public interface RatingServer {

    @GET("/business/rating/record/{group_number}")
    Call<RatingData> getRatingRecord(@Path("group_number") String groupNumber, @Query("date") String date);

    @POST("/business/rating/record/submit")
    Call<RatingData> submitRatingRecord(@Body RatingData data);

    @POST("/business/rating/add")
    Call<BaseResponse> addRating(@Body RatingResp rating, @Query("type") int type);

    /**
     * msgId fills a placeholder inside the last segment, before the .json suffix. A null msgId
     * makes Retrofit throw, while ts is a primitive long and is always sent.
     */
    @GET("/base/readed/status/{msgId}.json")
    Call<ReadStatus> getReadStatus(@Path("msgId") String msgId, @Query("groupId") String groupId,
                                   @Query("type") String type, @Query("ts") long ts);
}
