package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppResp;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CoursePushResp;
import cn.soldalix.groups.logic.transport.data.UseRecordReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The thirdpartapp requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface ThirdPartAppServer {

    @GET("/business/thirdpartapp/getAppDetail.json")
    Call<AppResp> getAppDetail(@Query("mId") String mId);

    @GET("/business/thirdpartapp/getAppSettingS.json")
    Call<CoursePushResp> getAppSettingS(@Query("geoId") String geoId, @Query("mId") String mId);

    @POST("/business/thirdpartapp/push.json")
    Call<BaseResponse> push(@Body CoursePushResp coursePushResp);

    @POST("/business/thirdpartapp/subscribe.json")
    Call<BaseResponse> subscribe(@Body UseRecordReq req);
}
