package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.BaseResp2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 直播相关
 */
@SuppressWarnings("unused")
public interface LiveServer {

    /**
     * 查询直播消息
     * @param args 请求参数
     * @return 返回对象 {@code MessageListResp}
     */
    @GET("/im/query/live/message.json")
    Call<MessageListResp> getLiveChatMessageList(@QueryMap Map<String, String> args);

    /**
     * 加入直播
     * @param msgId 消息id
     * @return 返回对象 {@code BaseResp2}
     */
    @GET("/business/live/join/{msgId}.json")
    Call<BaseResp2> joinLive(@Path("msgId") String msgId);

    /**
     * 离开直播
     * @param msgId 消息id
     * @return 返回对象 {@code BaseResp2}
     */
    @GET("/business/live/leave/{msgId}.json")
    Call<BaseResp2> leaveLive(@Path("msgId") String msgId);
}
