package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Paying a payment message (type 1265) through WeChat: the app orders it (28674), asks for the
 * prepay info of the order (9473) that it hands to the WeChat client, and WeChat Pay tells the
 * server when the prepay is paid (the notice that {@link WeChatClient} sends when it pays).
 * Orders are kept in payOrders, a paid payment in payments as the balance path keeps it.
 */
class WxPayHandler extends Area {

    /** The app and merchant the server's WeChat Pay account stands for. */
    static final String APP_ID = "wxstub0000000001";
    static final String PARTNER_ID = "1900000001";

    WxPayHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/appPay/order", this::order);
        server.route("POST", "/base/pay/unifiedorder.json", this::prepay);
        server.route("POST", "/base/pay/notify", this::paid);
    }

    /** CardPayUser {cardId, appPayUser:{msgId, userId, groupId}} -> AppPayUserList {code, orderId}. */
    Reply order(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject in = req.jsonObject();
        JsonObject key = in.getAsJsonObject("appPayUser");
        JsonObject m = key == null ? null : store.get("messages", str(key, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such payment");
        if (store.get("payments", str(m, "id") + ":" + str(key, "userId")) != null) {
            return Reply.error(Reply.FAIL, "already paid");
        }
        long orderNo = store.nextId();
        JsonObject order = key.deepCopy();
        order.addProperty("orderNo", orderNo);
        order.addProperty("cardId", str(in, "cardId"));
        order.addProperty("amount", Float.parseFloat(str(m, "msgJson")));
        order.addProperty("status", "unpaid");
        store.put("payOrders", String.valueOf(orderNo), order);
        JsonObject reply = Reply.okObject();
        reply.addProperty("orderId", String.valueOf(orderNo));
        return Reply.json(reply);
    }

    /** PayRequest {payCharge:{tradeType "wx", orderNo}} -> CardResp {code, wx: the client's pay request}. */
    Reply prepay(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject charge = req.jsonObject().getAsJsonObject("payCharge");
        JsonObject order = charge == null ? null : store.get("payOrders", str(charge, "orderNo"));
        if (order == null) return Reply.error(Reply.NOT_FOUND, "no such order");
        if (!"wx".equals(str(charge, "tradeType"))) return Reply.error(Reply.FAIL, "unknown trade type");
        if (!"unpaid".equals(str(order, "status"))) return Reply.error(Reply.FAIL, "already paid");
        String prepayId = "wx" + str(order, "orderNo");
        order.addProperty("prepayId", prepayId);
        store.put("payOrders", str(order, "orderNo"), order);
        JsonObject wx = new JsonObject();
        wx.addProperty("appId", APP_ID);
        wx.addProperty("partnerId", PARTNER_ID);
        wx.addProperty("prepayId", prepayId);
        wx.addProperty("packageValue", "Sign=WXPay");
        wx.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        wx.addProperty("timesTamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.addProperty("sign", md5("appid=" + APP_ID + "&noncestr=" + str(wx, "nonceStr") + "&package=Sign=WXPay"
                + "&partnerid=" + PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + str(wx, "timesTamp")));
        JsonObject reply = Reply.okObject();
        reply.add("wx", wx);
        return Reply.json(reply);
    }

    /** WeChat Pay's notice {prepayId}: the order is paid and so is its payer's share of the payment. */
    Reply paid(Req req) {
        String prepayId = str(req.jsonObject(), "prepayId");
        for (JsonObject order : store.list("payOrders")) {
            if (prepayId != null && prepayId.equals(str(order, "prepayId")) && "unpaid".equals(str(order, "status"))) {
                order.addProperty("status", "paid");
                store.put("payOrders", str(order, "orderNo"), order);
                JsonObject paid = order.deepCopy();
                paid.addProperty("createTime", now());
                store.put("payments", str(order, "msgId") + ":" + str(order, "userId"), paid);
                return Reply.ok();
            }
        }
        return Reply.error(Reply.NOT_FOUND, "no such unpaid prepay");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
