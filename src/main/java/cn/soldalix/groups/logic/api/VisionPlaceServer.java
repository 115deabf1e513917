/*
 * Declares the recording-place endpoints as a Retrofit interface under /terminal/vision.
 * EvroVexResp is both the body of the two posts and the reply type of every call, and every GET
 * carries its id as a URL path segment.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 录播场地：场地与设备、场地元数据、录播提交
 */
public interface VisionPlaceServer {

    /**
     * The path value is URL-encoded, and a null schoolId makes Retrofit throw when the call is
     * built.
     */
    @GET("/terminal/vision/places/school/{schoolId}")
    Call<EvroVexResp> getPlacesOfSchool(@Path("schoolId") String schoolId);

    @GET("/terminal/vision/place/{id}")
    Call<EvroVexResp> getPlace(@Path("id") String id);

    @GET("/terminal/vision/place/group/{groupId}")
    Call<EvroVexResp> getPlaceOfGroup(@Path("groupId") String groupId);

    @GET("/terminal/vision/place/metadata/{groupId}")
    Call<EvroVexResp> getPlaceMetaData(@Path("groupId") String groupId);

    /**
     * Takes and returns an EvroVexResp; the reply is decoded into a new object. submitRecording
     * follows the same pattern on its own path.
     */
    @POST("/terminal/vision/place/save")
    Call<EvroVexResp> savePlace(@Body EvroVexResp places);

    @POST("/terminal/vision/recording/submit")
    Call<EvroVexResp> submitRecording(@Body EvroVexResp recording);

    @GET("/terminal/vision/recordings/{userId}")
    Call<EvroVexResp> getRecordings(@Path("userId") String userId);
}
