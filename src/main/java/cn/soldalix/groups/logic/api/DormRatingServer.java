/*
 * Declares the dorm-rating calls: the items of a place, the places of an item on a date, the
 * rating items and places of a group number, and a POST that saves a rating. Every read decodes
 * into DormRatingData, the same type saveRating sends as its body.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.DormRatingData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The dormrating requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface DormRatingServer {

    @GET("/business/dormrating/getItemsFromPlace.json")
    Call<DormRatingData> getItemsFromPlace(@Query("placeId") String placeId);

    /**
     * date is a boxed Long, so null leaves it out of the URL.
     */
    @GET("/business/dormrating/getPlacesFromItem.json")
    Call<DormRatingData> getPlacesFromItem(@Query("groupNumber") String groupNumber, @Query("date") Long date);

    @GET("/business/dormrating/getRatingItems.json")
    Call<DormRatingData> getRatingItems(@Query("groupNumber") String groupNumber);

    @GET("/business/dormrating/getRatingPlaces.json")
    Call<DormRatingData> getRatingPlaces(@Query("groupNumber") String groupNumber);

    @POST("/business/dormrating/saveRating.json")
    Call<BaseResp2> saveRating(@Body DormRatingData data);
}
