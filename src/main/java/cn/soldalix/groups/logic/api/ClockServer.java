/*
 * Declares the punch-card calls. Progress and rank read a group number and message id from the URL
 * path, and day records add a time query. Retrofit refuses a null path value when building the
 * request, so every path value must be set.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ItemListResp2;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.UserNumberResp;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 打卡：进度、排行与某天的打卡记录
 */
public interface ClockServer {

    @GET("/business/punchcard/progress/{group_number}/{msgId}")
    Call<UserNumberResp> getProgress(@Path("group_number") String groupNumber, @Path("msgId") String msgId);

    @GET("/business/punchcard/rank/{group_number}/{msgId}")
    Call<ItemListResp2> getRank(@Path("group_number") String groupNumber, @Path("msgId") String msgId);

    @GET("/business/punchcard/records/{msgId}")
    Call<MessageListResp> getDayRecords(@Path("msgId") String msgId, @Query("time") String time);
}
