/*
 * Declares the traffic endpoints as a Retrofit interface. Every call is a GET with query
 * parameters except trafficConfirm, which posts a TrafficPersonRequest body, and every reply is
 * read as a BaseResponse.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.uc.traffic.TrafficPersonRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The traffic requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface TrafficServer {

    @GET("/business/traffic/getBusNumberList.json")
    Call<BaseResponse> getBusNumberList(@Query("stationId") String stationId);

    @GET("/business/traffic/getStationList.json")
    Call<BaseResponse> getStationList(@Query("schoolId") String schoolId);

    /**
     * Both getTrafficDetail overloads hit one path. The two-argument form adds txId, and since
     * Retrofit omits null query values, calling it with a null txId sends the same request as the
     * one-argument form.
     */
    @GET("/business/traffic/getTrafficDetail.json")
    Call<BaseResponse> getTrafficDetail(@Query("trafficId") String trafficId);

    @GET("/business/traffic/getTrafficDetail.json")
    Call<BaseResponse> getTrafficDetail(@Query("trafficId") String trafficId, @Query("txId") String txId);

    @GET("/business/traffic/getTrafficItemReportDetail.json")
    Call<BaseResponse> getTrafficItemReportDetail(@Query("trafficId") String trafficId, @Query("trafficItemId") String trafficItemId);

    /**
     * All three ids go in the query string; any null one is dropped, so the server then sees fewer
     * parameters.
     */
    @GET("/business/traffic/getTrafficReportBusitemDetail.json")
    Call<BaseResponse> getTrafficReportBusitemDetail(@Query("trafficId") String trafficId, @Query("busItemId") String busItemId, @Query("subId") String subId);

    @GET("/business/traffic/getTrafficReportDetail.json")
    Call<BaseResponse> getTrafficReportDetail(@Query("trafficId") String trafficId);

    /**
     * Takes no arguments, so the request is the bare path with no query string.
     */
    @GET("/business/traffic/getTrafficToolList.json")
    Call<BaseResponse> getTrafficToolList();

    @POST("/business/traffic/trafficConfirm.json")
    Call<BaseResponse> trafficConfirm(@Body TrafficPersonRequest personRequest);
}
