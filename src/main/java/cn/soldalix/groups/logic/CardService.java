/*
 * Each card operation is a server call enqueued under its request id, with either a CacheKey or a
 * plain value as the third argument. The cache keys are built only when isValid is true. cacheKey
 * then makes the user the owner and builds the key name with buildCacheName from a key part and an
 * extra part. The recharge and pay-info calls both send a CardResp.PayRequest, filled through
 * setVcard or setPayCharge. startWxPay copies a WxPayInfo into a WeChat PayReq.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.PayService;
import cn.soldalix.groups.logic.transport.data.CardResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The campus cards: the cards of a user (9474), a card's detail (9476), a recharge order (9477),
 * its payment info (9473) and binding a card (9480), through the card pay interface
 * {@link PayService}. The payment itself is handed to the WeChat client.
 */
public class CardService extends BaseManager {

    private final PayService server;

    public CardService(Context context) {
        super(context);
        server = createServer(PayService.class);
    }

    /** "card_" then user, key and extra behind their tags. */
    public static String buildCacheName(String userId, String key, String extra) {
        // The tags are appended with no separator, so user "7", key "list" and no extra give
        // "card_u_7k_list". With all three empty, the name is just "card_".
        StringBuilder builder = new StringBuilder("card_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(key)) {
            builder.append("k_").append(key);
        }
        if (!StringUtils.isEmpty(extra)) {
            builder.append("e_").append(extra);
        }
        return builder.toString();
    }

    private static CacheKey cacheKey(boolean isValid, String userId, String key, String extra) {
        // Returning null here means the request is enqueued without any cache key.
        if (!isValid) {
            return null;
        }
        CacheKey cacheKey = new CacheKey();
        cacheKey.ownerId = userId;
        cacheKey.key = buildCacheName(userId, key, extra);
        return cacheKey;
    }

    public void loadCards(String userId, String key, String type, boolean isValid, Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        // The list is filtered by userId through a one-entry map and cached under key with no
        // extra part.
        enqueueRequest(server.getCardList(params), 9474, cacheKey(isValid, userId, key, null), listener);
    }

    public void fetchCardList(String userId, String extra, String key, boolean isValid, Response.ResponseListener listener) {
        // This calls the no-argument getCardList and folds extra into the cache name, so each
        // extra gets its own entry.
        enqueueRequest(server.getCardList(), 9474, cacheKey(isValid, userId, key, extra), listener);
    }

    public void fetchCardDetail(String userId, String cardId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        // type is the key part and cardId the extra, so user "7", type "d" and card "3" cache
        // under "card_u_7k_de_3".
        enqueueRequest(server.getVCardDetail(cardId), 9476, cacheKey(isValid, userId, type, cardId), listener);
    }

    /** Orders a recharge of a card by {@code amount} yuan (request 9477). */
    public void submitPayment(String userId, String cardId, String amount, String tradeType, String cardUserId,
                              Response.ResponseListener listener) {
        CardResp.RechargeRequest recharge = new CardResp.RechargeRequest();
        // Float.parseFloat throws on text that is not a number, or on null, before anything is
        // enqueued. "12.5" becomes 12.5f.
        recharge.setAmount(Float.parseFloat(amount));
        recharge.setPayMethod(tradeType);
        recharge.setCardId(cardId);
        // The holder's id is set only when one is given. Long.valueOf throws on non-numeric text.
        if (!StringUtils.isEmpty(cardUserId)) {
            recharge.setUserId(Long.valueOf(cardUserId));
        }
        CardResp.PayRequest request = new CardResp.PayRequest();
        request.setVcard(recharge);
        // cardId is passed both as getVCardOrder's first argument and as enqueueRequest's third.
        enqueueRequest(server.getVCardOrder(cardId, request), 9477, cardId, listener);
    }

    /** The payment info of an order for the given trade type (request 9473). */
    public void requestPayInfo(Long orderId, String tradeType, String userId, String type, boolean isValid,
                               Response.ResponseListener listener) {
        CardResp.PayOrder order = new CardResp.PayOrder();
        order.setOrderNo(orderId);
        order.setTradeType(tradeType);
        CardResp.PayRequest request = new CardResp.PayRequest();
        request.setPayCharge(order);
        // String.valueOf makes the order number the extra part. A null orderId becomes the text
        // "null" and is not skipped.
        enqueueRequest(server.getPayInfo(request), 9473, cacheKey(isValid, userId, type, String.valueOf(orderId)), listener);
    }

    public void fetchPayInfo(Long orderId, String tradeType, String userId, String type, boolean isValid,
                             Response.ResponseListener listener) {
        requestPayInfo(orderId, tradeType, userId, type, isValid, listener);
    }

    public void bindCard(CardResp card, Response.ResponseListener listener) {
        enqueueRequest(server.bindVcard(card), 9480, card, listener);
    }

    /** Hands a payment to the WeChat client; nothing happens without the payment info. */
    public static void startWxPay(Context context, CardResp.WxPayInfo info) {
        // The WeChat API is created and registered with the app id, so without one nothing is
        // sent.
        if (info == null || StringUtils.isEmpty(info.getAppId())) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, info.getAppId());
        api.registerApp(info.getAppId());
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimesTamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }

    public static void launchWxPay(Context context, CardResp.WxPayInfo info) {
        startWxPay(context, info);
    }

    /** The cards of a user in a group (request 9474). */
    public void requestCards(String userId, String groupId, String type, boolean isValid,
                             Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("groupId", groupId);
        // Unlike loadCards, the map also carries groupId, which becomes the cache name's extra,
        // with type as its key part.
        enqueueRequest(server.getCardList(params), 9474, cacheKey(isValid, userId, type, groupId), listener);
    }
}
