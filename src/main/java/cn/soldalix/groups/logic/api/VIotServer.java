/*
 * Declares the IoT place, device and style endpoints as a Retrofit interface under /terminal/viot.
 * Reads put their id into the URL path, while the device save, style save and control calls post
 * one VIotRequestBody.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 物联网设备：场所、设备、型号与控制
 */
public interface VIotServer {

    @GET("/terminal/viot/places/{placeId}")
    Call<VIotPlacesResp> getPlaces(@Path("placeId") String placeId);

    @GET("/terminal/viot/places/status/{parentId}")
    Call<VIotPlacesResp> getPlacesStatus(@Path("parentId") String parentId);

    @GET("/terminal/viot/place/devices/{placeId}")
    Call<VIotsResp> getPlaceDevices(@Path("placeId") String placeId);

    @POST("/terminal/viot/device/save")
    Call<BaseResponse> saveDevice(@Body VIotRequestBody body);

    /**
     * Posts the same body type as saveDevice and saveStyle, but its reply is read as BaseResp2
     * rather than BaseResponse.
     */
    @POST("/terminal/viot/control")
    Call<BaseResp2> control(@Body VIotRequestBody body);

    @GET("/terminal/viot/styles/{schoolId}")
    Call<VIotsResp> getStyles(@Path("schoolId") String schoolId);

    @GET("/terminal/viot/style/{styleId}")
    Call<VIotsResp> getStyleDetails(@Path("styleId") String styleId);

    @POST("/terminal/viot/style/save")
    Call<BaseResponse> saveStyle(@Body VIotRequestBody body);
}
