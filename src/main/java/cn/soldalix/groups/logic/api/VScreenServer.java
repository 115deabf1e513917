/*
 * Declares a group's screen endpoints as a Retrofit interface. The three reads put the group
 * number into the path segment named group_number, and startInspection posts with all its
 * arguments in the query string.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.GroupScreenResp;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 班牌（屏幕）：群组的屏幕、发布控制状态、设置与巡检
 */
public interface VScreenServer {

    @GET("/business/terminal/group/screens/{group_number}")
    Call<GroupScreenResp> getGroupScreens(@Path("group_number") String groupNumber);

    @GET("/business/terminal/publish/state/{group_number}")
    Call<BaseResponse> getPublishState(@Path("group_number") String groupNumber);

    @GET("/business/terminal/setting/{group_number}")
    Call<BaseResp2> getSettingInfo(@Path("group_number") String groupNumber);

    @POST("/business/terminal/inspection/start")
    Call<BaseResp2> startInspection(@Query("groupId") String groupId, @Query("channelId") String channelId,
                                    @Query("screenId") long screenId, @Query("type") String type);
}
