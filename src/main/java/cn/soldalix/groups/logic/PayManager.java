package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Pays an order of a web page: its payment info (request 9473) and the hand-over to the WeChat
 * client.
 */
public class PayManager extends BaseManager {

    private final cn.soldalix.groups.logic.api.PayService server;

    public PayManager(Context context) {
        super(context);
        server = createServer(cn.soldalix.groups.logic.api.PayService.class);
    }

    public void requestPayInfo(Long orderId, String tradeType, String userId, String type, boolean isValid,
                               Response.ResponseListener listener) {
        CardResp.PayOrder order = new CardResp.PayOrder();
        order.setOrderNo(orderId);
        order.setTradeType(tradeType);
        CardResp.PayRequest request = new CardResp.PayRequest();
        request.setPayCharge(order);
        enqueueRequest(server.getOrderPayInfo(request), 9473, orderId, listener);
    }

    /** Hands the payment info (the same fields as a card payment's) to the WeChat client. */
    public static void startWxPay(Context context, PayInfoResp.PayInfo info) {
        if (info == null) {
            return;
        }
        CardResp.WxPayInfo wx = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(info), CardResp.WxPayInfo.class);
        CardService.startWxPay(context, wx);
    }
}
