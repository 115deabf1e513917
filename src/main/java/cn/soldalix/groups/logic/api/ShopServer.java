/*
 * Declares the shop endpoints for goods types, cart, delivery info and orders, all exchanging the
 * single ShopDataResp type, so request bodies and replies share one shape.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * 商城：商品、购物车、收货信息与订单
 */
public interface ShopServer {

    @GET("/business/shop/goods/types/{shopId}")
    Call<ShopDataResp> getGoodsTypes(@Path("shopId") String shopId);

    @GET("/business/shop/cart/count")
    Call<ShopDataResp> getCartCount();

    @GET("/business/shop/cart")
    Call<ShopDataResp> getCart();

    @POST("/business/shop/cart/add")
    Call<ShopDataResp> addToCart(@Body ShopDataResp body);

    @GET("/business/shop/delivery")
    Call<ShopDataResp> getDeliveryInfo();

    @POST("/business/shop/delivery/save")
    Call<ShopDataResp> saveDeliveryInfo(@Body ShopDataResp body);

    @POST("/business/shop/order/submit")
    Call<ShopDataResp> submitOrder(@Body ShopDataResp body);

    @GET("/business/shop/order/{orderId}")
    Call<ShopDataResp> getOrder(@Path("orderId") String orderId);

    /**
     * Like getCart and getCartCount, this takes no parameters; because it is a POST without a body
     * parameter, Retrofit sends it with an empty body.
     */
    @POST("/business/shop/order/redot/read")
    Call<ShopDataResp> markRedDot();

    @POST("/business/shop/cart/update")
    Call<ShopDataResp> updateCart(@Body ShopDataResp body);
}
