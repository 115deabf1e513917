/*
 * Fetches the children of an evaluation message by its id in the path, and posts a BindRequest to
 * unbind a device, decoding the reply as the same type.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 评价消息的对象（子女）与设备解绑
 */
public interface EvaluationServer {

    @GET("/business/evaluation/children/{msgId}")
    Call<GroupResp> getChildren(@Path("msgId") String msgId);

    @POST("/terminal/device/unbind")
    Call<BindRequest> unbind(@Body BindRequest request);
}
