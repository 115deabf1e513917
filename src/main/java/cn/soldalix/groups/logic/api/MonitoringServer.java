package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The monitoring requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface MonitoringServer {

    @POST("/business/monitoring/addTimeTable.json")
    Call<BaseResponse> addTimeTable(@Body MonitoringResp classGroupId);

    @GET("/business/monitoring/getCamaraList.json")
    Call<MonitoringResp> getCamaraList(@Query("groupId") String groupId, @Query("classId") String classId);

    @GET("/business/monitoring/getTimeTable.json")
    Call<BaseResponse> getTimeTable(@Query("classGroupId") String classGroupId);

    @GET("/business/monitoring/getWatchUrl.json")
    Call<MonitoringResp> getWatchUrl(@Query("code") String code);
}
