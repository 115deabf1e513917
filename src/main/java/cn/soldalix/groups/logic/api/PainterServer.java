/*
 * Declares Retrofit calls that query a classroom place through a query map, post a MessagePair to
 * the message update route that MessageServer also uses, and read a per-message server lookup as
 * an untyped Object.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryDataResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.MessageListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface PainterServer {

    //获取教室场所的地址
    @GET("/business/classroom/place/query")
    Call<CategoryDataResp> queryClassroomPlaceIpAddress(@QueryMap Map<String, String> params);

    @POST("/business/message/update")
    Call<MessageListResp> vcModifyFlag(@Body MessagePair messageBody);


    /**
     * With no body or reply class, the caller must inspect whatever structure the converter
     * builds.
     */
    @POST("/rest/vke/query/server/{msgId}.json")
    Call<Object> getVcMqttAddress(@retrofit2.http.Path("msgId") String msgId);
}
