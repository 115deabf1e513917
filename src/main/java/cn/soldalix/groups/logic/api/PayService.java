/*
 * Declares Retrofit calls for vcard binding, cancelling, cashing, listing and records, for app
 * package lists and orders, and for payment orders. getPayInfo and getOrderPayInfo post the same
 * PayRequest to one unified-order route but decode the reply as CardResp or PayInfoResp.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppPackageResp;
import cn.soldalix.groups.logic.transport.data.CardResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PayService {

    @POST("/business/vcard/bind")
    Call<CardResp> bindVcard(@Body CardResp body);

    @POST("/business/vcard/cancel/record")
    Call<CardResp> cancelRecord(@Body CardResp body);

    @POST("/business/vcard/cashCard")
    Call<CardResp> cashCard(@Body CardResp body);

    /**
     * This overload takes no parameters and hits user.json. The next getCardList hits
     * /business/vcard/user without the suffix and takes its query values from a map.
     */
    @GET("/business/vcard/user.json")
    Call<CardResp> getCardList();

    @GET("/business/vcard/user")
    Call<CardResp> getCardList(@QueryMap Map<String, String> params);

    @GET("/base/package/school/list")
    Call<AppPackageResp> getAppPackage(@QueryMap Map<String, String> params);

    @POST("/base/package/order")
    Call<AppPackageResp> getPackageOrder(@Body AppPackageResp body);

    /**
     * cardId travels as a query value while the PayRequest is the body, so one POST carries both.
     * A null cardId leaves the parameter out.
     */
    @POST("/business/vcard/recharge/order.json")
    Call<CardResp> getVCardOrder(@Query("cardId") String cardId, @Body CardResp.PayRequest list);

    @POST("/base/pay/unifiedorder.json")
    Call<CardResp> getPayInfo(@Body CardResp.PayRequest list);

    @GET("/business/vcard/detail/{cardId}.json")
    Call<CardResp> getVCardRecordList(@Path("cardId") String cardId, @Query("pageNum") int pageNum);

    @GET("/business/vcard/{cardId}.json")
    Call<CardResp> getVCardDetail(@Path("cardId") String cardId);

    /**
     * 网页订单的支付信息
     */
    @POST("/base/pay/unifiedorder.json")
    Call<cn.soldalix.groups.logic.transport.data.PayInfoResp> getOrderPayInfo(@Body CardResp.PayRequest request);
}
