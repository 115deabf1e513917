/*
 * Declares the video meeting endpoints as a Retrofit interface, all of them GETs with query
 * parameters. The member-list and live-time calls read a BaseResponse, and the other three read a
 * VideoMeetingInfo.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The videomeeting requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface VideoMeetingServer {

    /**
     * ts is a primitive long, so it is always present in decimal, e.g. 0 gives ts=0, while a null
     * albeId is omitted.
     */
    @GET("/business/videomeeting/getAllMembers.json")
    Call<BaseResponse> getAllMembers(@Query("albeId") String albeId, @Query("ts") long ts);

    @GET("/business/videomeeting/getLiveAlbe.json")
    Call<VideoMeetingInfo> getLiveAlbe(@Query("accountExternalId") String accountExternalId, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * arg1 is forwarded as it stands, alongside the album and account ids.
     */
    @GET("/business/videomeeting/getReplyList.json")
    Call<VideoMeetingInfo> getReplyList(@Query("albeId") String albeId, @Query("arg1") String arg1, @Query("accountExternalId") String accountExternalId);

    /**
     * All three values go in the query; Retrofit drops any that is null.
     */
    @GET("/business/videomeeting/getTrtcToken.json")
    Call<VideoMeetingInfo> getTrtcToken(@Query("trtcSdkAppId") String trtcSdkAppId, @Query("arg1") String arg1, @Query("buildTrtcUserId") String buildTrtcUserId);

    /**
     * text travels in the query string, not a body. Retrofit percent-encodes it, so spaces and
     * symbols in it lengthen the URL.
     */
    @GET("/business/videomeeting/submitLiveTime.json")
    Call<BaseResponse> submitLiveTime(@Query("accountExternalId") String accountExternalId, @Query("albeId") String albeId, @Query("text") String text);
}
