/*
 * Declares the cookbook calls: a cookbook by message id, the foods of a category for a group, and
 * a POST that submits a food order. Path values go into the URL and must not be null.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CookbookResp;
import cn.soldalix.groups.logic.transport.data.FoodOrderReq;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 食谱与订餐
 */
public interface CookBookServer {

    @GET("/business/cookbook/{msgId}")
    Call<CookbookResp> getCookbook(@Path("msgId") String msgId);

    @GET("/business/cookbook/foods/{categoryId}")
    Call<CategoryResp> getFoods(@Path("categoryId") String categoryId, @Query("groupId") String groupId);

    @POST("/business/cookbook/order")
    Call<CookbookResp> submitOrder(@Body FoodOrderReq order);
}
