/*
 * Wraps five PaymentServer calls, each queued through BaseManager.enqueueRequest with a fixed
 * request code and the call's own argument passed beside it. The server proxy is made once in the
 * constructor, so each method only builds its call and queues it.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PaymentServer;
import cn.soldalix.groups.logic.transport.data.AppPayUserList;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The payments of a payment message: who pays (28673), paying by WeChat (28674) or from the card
 * balance (28675), the unpaid count (28676) and reminding the unpaid (28677), through
 * {@link PaymentServer}.
 */
public class PayService extends BaseManager {

    /**
     * Built by createServer from the PaymentServer interface; every method below queues one of its
     * calls.
     */
    private final PaymentServer server;

    public PayService(Context context) {
        super(context);
        server = createServer(PaymentServer.class);
    }

    /**
     * The message id is both the server argument and the value passed beside code 28673.
     */
    public void loadPayUsers(String msgId, Response.ResponseListener listener) {
        enqueueRequest(server.getPaymentData(msgId), 28673, msgId, listener);
    }

    public void createWxPayOrder(AppPayUserList.CardPayUser user, Response.ResponseListener listener) {
        // WeChat (28674) and balance (28675) payment take the same CardPayUser; only the server
        // call and code differ.
        enqueueRequest(server.wxPayPayment(user), 28674, user, listener);
    }

    public void payWithBalance(AppPayUserList.CardPayUser user, Response.ResponseListener listener) {
        enqueueRequest(server.blancePayPayment(user), 28675, user, listener);
    }

    public void loadUnpaidCount(AppPayUserList.CardPayUser user, Response.ResponseListener listener) {
        enqueueRequest(server.getUnPaidNum(user), 28676, user, listener);
    }

    public void remindPayment(AppPayUserList.CardPayUser user, Response.ResponseListener listener) {
        enqueueRequest(server.sendUnPaidMsg(user), 28677, user, listener);
    }
}
