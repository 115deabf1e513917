/*
 * Declares Retrofit calls for the auto-record feature: four GET lookups keyed by group, bundle and
 * place, and two POSTs that send a recording task or a whole recording setup as the request body.
 * Each method only builds a Call. Nothing is sent until the caller runs it, and a Call runs once
 * unless it is cloned.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.RecordingData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The autorecord requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface AutoRecordServer {

    @GET("/business/autorecord/getAutoRecordSettings.json")
    Call<BaseResponse> getAutoRecordSettings(@Query("groupId") String groupId, @Query("bundleId") String bundleId);

    @GET("/business/autorecord/getAutorecordGroups.json")
    Call<BaseResponse> getAutorecordGroups(@Query("groupId") String groupId);

    @GET("/business/autorecord/getOnLineAutoRecordPlaceList.json")
    Call<BaseResponse> getOnLineAutoRecordPlaceList(@Query("groupId") String groupId, @Query("bundleId") String bundleId, @Query("placeId") String placeId);

    @GET("/business/autorecord/getOnLineAutoRecordTimeTable.json")
    Call<BaseResponse> getOnLineAutoRecordTimeTable(@Query("groupId") String groupId, @Query("bundleId") String bundleId, @Query("placeId") String placeId, @Query("date") String date);

    /**
     * Takes the date range as two raw strings under the query names s and e. Either one is left
     * out of the URL when it is null.
     */
    @GET("/business/autorecord/getOnLineAutoRecordTimeTableByDate.json")
    Call<BaseResponse> getOnLineAutoRecordTimeTableByDate(@Query("groupId") String groupId, @Query("bundleId") String bundleId, @Query("placeId") String placeId, @Query("s") String s, @Query("e") String e);

    @POST("/business/autorecord/pushStreamVBox.json")
    Call<BaseResponse> pushStreamVBox(@Body RecordingData.RecordingTask recordingTask);

    @POST("/business/autorecord/settingAutoRecord.json")
    Call<BaseResponse> settingAutoRecord(@Body RecordingData recordingData);
}
