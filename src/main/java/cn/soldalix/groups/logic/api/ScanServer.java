/*
 * Declares the scan-driven endpoints for file covers, screen login and the door terminal. File ids
 * and screen device ids travel in the path, while the door and login calls pass everything as
 * query parameters.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PasswordData;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FileSurfaceResp;
import cn.soldalix.groups.logic.transport.data.OpenStatus;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 扫码：文件封面、屏幕登录与开门
 */
public interface ScanServer {

    @GET("/business/file/surface/{fileId}")
    Call<FileSurfaceResp> getFileSurface(@Path("fileId") String fileId);

    /**
     * Posts with no body, so only the fileId in the path identifies the cover being confirmed.
     */
    @POST("/business/file/surface/{fileId}/confirm")
    Call<BaseResp2> confirmFileSurface(@Path("fileId") String fileId);

    @GET("/terminal/screen/scan")
    Call<ScreenResp> scanScreen(@Query("url") String url);

    @GET("/terminal/screen/device/{clientId}")
    Call<ScreenResp> getScreenDevice(@Path("clientId") String clientId);

    /**
     * v3 is a primitive boolean, so the query always carries true or false.
     */
    @GET("/terminal/vpos/door/status")
    Call<OpenStatus> getOpenDoorStatus(@Query("terminalType") String terminalType, @Query("clientId") String clientId,
                                   @Query("signTime") String signTime, @Query("v3") boolean v3);

    /**
     * This is a POST with no body parameter: Retrofit sends an empty body, and all data goes in
     * the query string.
     */
    @POST("/terminal/vpos/door/open")
    Call<BaseResp2> openDoor(@Query("terminalType") String terminalType, @Query("clientId") String clientId,
                             @Query("signTime") String signTime);

    /**
     * confirm is a primitive, so it is always sent as true or false.
     */
    @POST("/terminal/screen/login")
    Call<ScreenResp> screenLogin(@Query("code") String code, @Query("confirm") boolean confirm);

    @GET("/terminal/vpos/password/init")
    Call<PasswordData> initPassword(@Query("type") String type, @Query("clientId") String clientId,
                                    @Query("random") String random);

    @GET("/terminal/screen/categories")
    Call<ScreenResp> getScreenCategories(@Query("schoolIds") String schoolIds);
}
