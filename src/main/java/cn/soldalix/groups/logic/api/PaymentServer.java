package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppPayUserList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Payment lookup, WeChat and balance payment, unpaid counts and reminders. All take a CardPayUser
 * body except getPaymentData.
 */
public interface PaymentServer {
    /**
     *
     * @param id
     * @return 获取付款姓名、金额、id
     */
    @GET("/business/appPay/query/user/{msgId}")
    Call<AppPayUserList> getPaymentData(@retrofit2.http.Path("msgId") String id);

    /**
     *
     * @param cardPayUser, payKind 支付方式, unPaidIds 申请记录列表, totalAmount 总金额, unPaidId 只提交某一条列表的数据
     * @return 微信支付
     */
    @POST("/business/appPay/order")
    Call<AppPayUserList> wxPayPayment(@Body AppPayUserList.CardPayUser cardPayUser);

    /**
     *
     * @param cardPayUser, payKind 支付方式, unPaidIds 申请记录列表, totalAmount 总金额, unPaidId 只提交某一条列表的数据
     * @return 余额支付
     */
    @POST("/business/appPay/deduct")
    Call<AppPayUserList> blancePayPayment(@Body AppPayUserList.CardPayUser cardPayUser);

    /**
     *
     * @return 未完成支付个数和未以家长的方式支付
     */
    @POST("/business/appPay/getUnPaidNum")
    Call<AppPayUserList> getUnPaidNum(@Body AppPayUserList.CardPayUser cardPayUser);

    /**
     * 催缴未支付的款项
     * @param cardPayUser 支付信息
     */
    @POST("/business/appPay/sendUnPaidMsg")
    Call<AppPayUserList> sendUnPaidMsg(@Body AppPayUserList.CardPayUser cardPayUser);
}
