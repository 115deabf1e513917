// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Paying a payment message (type 1265) through WeChat: the app orders it (28674), asks for the
 * prepay info of the order (9473) that it hands to the WeChat client, and WeChat Pay tells the
 * server when the prepay is paid (the notice that {@link WeChatClient} sends when it pays).
 * Orders are kept in payOrders, a paid payment in payments as the balance path keeps it. The
 * payment's situation is a report of who paid, and the unpaid are counted and reminded.
 */
class AppPayHandler extends Area {

    /** The app and merchant the server's WeChat Pay account stands for. */
    static final String APP_ID = "wxstub0000000001";
    static final String PARTNER_ID = "1900000001";

    AppPayHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("POST", "/business/appPay/order", this::order);
        server.route("POST", "/base/pay/unifiedorder.json", this::prepay);
        server.route("POST", "/base/pay/notify", this::paid);
        server.route("GET", "/business/summary/getNewSummaryReport.json", this::situation);
        server.route("POST", "/business/appPay/getUnPaidNum", this::unpaidCount);
        server.route("POST", "/business/appPay/sendUnPaidMsg", this::remind);
        server.route("GET", "/business/vcard/user.json", this::myCards);
        server.route("GET", "/business/vcard/{cardId}.json", this::card);
        server.route("POST", "/business/vcard/recharge/order.json", this::rechargeOrder);
    }

    /** CardResp {vcards}: the signed-in user's cards. */
    Reply myCards(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray cards = new JsonArray();
        for (JsonObject c : store.list("vcards")) {
            if (str(user, "id").equals(str(c, "userId"))) cards.add(c);
        }
        JsonObject reply = Reply.okObject();
        reply.add("vcards", cards);
        return Reply.json(reply);
    }

    private JsonObject findCard(String cardId) {
        for (JsonObject c : store.list("vcards")) {
            if (cardId != null && cardId.equals(str(c, "cardId"))) return c;
        }
        return null;
    }

    /** CardResp {vcard}: a card by its number. */
    Reply card(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject card = findCard(req.pathVars.get("cardId"));
        if (card == null) return Reply.error(Reply.NOT_FOUND, "no such card");
        JsonObject reply = Reply.okObject();
        reply.add("vcard", card);
        return Reply.json(reply);
    }

    /** cardId, PayRequest {vcard:{amount, payMethod, cardId, userId}} -> CardResp {orderId}: an unpaid recharge. */
    Reply rechargeOrder(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject recharge = req.jsonObject().getAsJsonObject("vcard");
        JsonObject card = findCard(req.param("cardId"));
        if (card == null || recharge == null) return Reply.error(Reply.NOT_FOUND, "no such card");
        float amount = Float.parseFloat(str(recharge, "amount"));
        if (amount <= 0) return Reply.error(Reply.FAIL, "the amount must be above zero");
        long orderNo = store.nextId();
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("cardId", str(card, "cardId"));
        order.addProperty("amount", amount);
        order.addProperty("status", "unpaid");
        store.put("payOrders", String.valueOf(orderNo), order);
        JsonObject reply = Reply.okObject();
        reply.addProperty("orderId", orderNo);
        return Reply.json(reply);
    }

    /** The payers (user ids, the "cc" of its notify list) of a payment message. */
    private static List<String> payers(JsonObject m) {
        List<String> ids = new ArrayList<>();
        if (m.has("notify") && m.get("notify").isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray("notify")) {
                if (e.getAsString().startsWith("cc:")) ids.add(e.getAsString().substring(3));
            }
        }
        return ids;
    }

    private List<String> unpaid(JsonObject m) {
        List<String> ids = new ArrayList<>();
        for (String id : payers(m)) {
            if (store.get("payments", str(m, "id") + ":" + id) == null) ids.add(id);
        }
        return ids;
    }

    /**
     * Report type 1265 (msgId; classId narrows it to a class): without classId a row for the
     * payment's class with its paid and unpaid counts (extension groupId, title: the class opens);
     * with it a row for each payer and whether they paid. Other types pass on.
     */
    Reply situation(Req req) {
        if (!"1265".equals(req.param("type"))) return null;
        if (user(req) == null) return notSignedIn();
        JsonObject m = store.get("messages", req.param("msgId"));
        if (m == null || !"1265".equals(str(m, "type"))) return Reply.error(Reply.NOT_FOUND, "no such payment");
        GroupHandler groups = new GroupHandler(server);
        JsonObject group = groups.findGroup(str(m, "groupId"));
        List<String> unpaid = unpaid(m);
        JsonArray columns = new JsonArray();
        JsonArray rows = new JsonArray();
        if (req.param("classId") == null) {
            columns.add("Class");
            columns.add("Paid");
            columns.add("Unpaid");
            JsonArray cells = new JsonArray();
            cells.add(str(group, "name"));
            cells.add(String.valueOf(payers(m).size() - unpaid.size()));
            cells.add(String.valueOf(unpaid.size()));
            JsonObject extension = new JsonObject();
            extension.addProperty("groupId", str(group, "number"));
            extension.addProperty("title", str(group, "name"));
            JsonObject row = new JsonObject();
            row.add("columns", cells);
            row.add("extension", extension);
            rows.add(row);
        } else {
            columns.add("Name");
            columns.add("Paid");
            for (String id : payers(m)) {
                JsonObject r = groups.relation(str(group, "id"), id);
                JsonArray cells = new JsonArray();
                cells.add(r != null ? str(r, "name") : id);
                cells.add(unpaid.contains(id) ? "No" : "Yes");
                JsonObject row = new JsonObject();
                row.add("columns", cells);
                rows.add(row);
            }
        }
        JsonObject table = new JsonObject();
        table.addProperty("title", str(m, "title"));
        table.add("columns", columns);
        table.add("datas", rows);
        JsonObject reply = Reply.okObject();
        reply.add("table", table);
        return Reply.json(reply);
    }

    /** CardPayUser {appPayUser:{msgId}} -> AppPayUserList {code, unPaidNum}. */
    Reply unpaidCount(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject key = req.jsonObject().getAsJsonObject("appPayUser");
        JsonObject m = key == null ? null : store.get("messages", str(key, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such payment");
        JsonObject reply = Reply.okObject();
        reply.addProperty("unPaidNum", unpaid(m).size());
        return Reply.json(reply);
    }

    /** CardPayUser {appPayUser:{msgId}}: the unpaid payers are reminded (kept in payReminders). */
    Reply remind(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject key = req.jsonObject().getAsJsonObject("appPayUser");
        JsonObject m = key == null ? null : store.get("messages", str(key, "msgId"));
        if (m == null) return Reply.error(Reply.NOT_FOUND, "no such payment");
        if (!str(user, "id").equals(str(m, "fromUserId"))) {
            return Reply.error(Reply.FORBIDDEN, "only the payment's sender reminds");
        }
        JsonObject reminder = new JsonObject();
        reminder.addProperty("msgId", str(m, "id"));
        JsonArray to = new JsonArray();
        for (String id : unpaid(m)) to.add(id);
        reminder.add("userIds", to);
        reminder.addProperty("createTime", now());
        store.put("payReminders", String.valueOf(store.nextId()), reminder);
        return Reply.ok();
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

    /** WeChat Pay's notice {prepayId}: the order is paid, a payer's share of a payment or a card's recharge. */
    Reply paid(Req req) {
        String prepayId = str(req.jsonObject(), "prepayId");
        for (JsonObject order : store.list("payOrders")) {
            if (prepayId != null && prepayId.equals(str(order, "prepayId")) && "unpaid".equals(str(order, "status"))) {
                order.addProperty("status", "paid");
                store.put("payOrders", str(order, "orderNo"), order);
                if (str(order, "msgId") == null) {
                    // A card's recharge: the amount goes onto the card.
                    JsonObject card = findCard(str(order, "cardId"));
                    card.addProperty("balance", card.get("balance").getAsFloat() + order.get("amount").getAsFloat());
                    store.put("vcards", str(card, "id"), card);
                    return Reply.ok();
                }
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
