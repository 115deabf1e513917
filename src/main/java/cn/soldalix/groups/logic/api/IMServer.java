package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.MessageListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 即时消息相关
 */
@SuppressWarnings("unused")
public interface IMServer {

    /**
     * 查询常见问题列表
     */
    @GET("/base/faq/list")
    Call<MessageListResp> getFaqList(@QueryMap Map<String, String> map);


    /**
     * @param data 请求对象 {@code MessagePair}
     * @return 返回对象 {@code MessageListResp}
     */
    @POST("/im/chat.json")
    Call<MessageListResp> publish(@Body MessagePair data);
}
