/*
 * Declares the vc endpoints as a Retrofit interface. Settings are read by getSettings and written
 * back by editSettings using the same CategoryResp type, while members, pictures and team info
 * each have their own call and reply type.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassroomResp;
import cn.soldalix.groups.logic.transport.data.FileListResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The vc requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface VcServer {

    /**
     * The converter serializes the given CategoryResp as the body and decodes the reply into a new
     * CategoryResp, not into the object that was sent.
     */
    @POST("/business/vc/editSettings.json")
    Call<CategoryResp> editSettings(@Body CategoryResp resp);

    /**
     * Both values go in the query string; a null one is dropped instead of being sent empty.
     */
    @GET("/business/vc/getSettings.json")
    Call<CategoryResp> getSettings(@Query("s") String s, @Query("meetingId") String meetingId);

    @GET("/business/vc/getVcMembers.json")
    Call<GroupResp> getVcMembers(@Query("vcId") String vcId);

    @GET("/business/vc/getVcPictureList.json")
    Call<FileListResp2> getVcPictureList(@Query("meetingId") String meetingId);

    @POST("/business/vc/setTeamInfo.json")
    Call<BaseResponse> setTeamInfo(@Body ClassroomResp dbpResp);
}
