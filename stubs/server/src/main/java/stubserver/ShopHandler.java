// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's delivery addresses and goods orders (ShopServer): a user's addresses (table
 * "deliveries", by user), orders as submitted (table "shopOrders": id, userId, receiver, mobile,
 * address, status, amount computed from the goods' prices and counts, subject from the goods'
 * names, orderGoods) and one order read back by its id.
 */
class ShopHandler extends Area {

    ShopHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/shop/delivery", this::deliveries);
        server.route("POST", "/business/shop/delivery/save", this::saveDeliveries);
        server.route("POST", "/business/shop/order/submit", this::submitOrder);
        server.route("GET", "/business/shop/order/{orderId}", this::order);
    }

    /** ShopDataResp {addresses:[DeliveryAddress]}: the user's addresses, newest first. */
    Reply deliveries(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject kept = store.get("deliveries", str(user, "id"));
        JsonObject reply = Reply.okObject();
        reply.add("addresses", kept != null ? kept.getAsJsonArray("addresses") : new JsonArray());
        return Reply.json(reply);
    }

    /** ShopDataResp {addresses:[DeliveryAddress]}: an address without an id is added first. */
    Reply saveDeliveries(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement in = req.jsonObject().get("addresses");
        if (in == null || !in.isJsonArray() || in.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no address given");
        }
        JsonObject kept = store.get("deliveries", str(user, "id"));
        JsonArray addresses = kept != null ? kept.getAsJsonArray("addresses") : new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            if (isBlank(str(a, "receiver")) || isBlank(str(a, "mobile")) || isBlank(str(a, "address"))) {
                return Reply.error(Reply.FAIL, "an address needs a receiver, a mobile number and an address");
            }
            a.addProperty("userId", Long.parseLong(str(user, "id")));
            if (str(a, "id") == null) {
                a.addProperty("id", store.nextId());
                JsonArray withNew = new JsonArray();
                withNew.add(a);
                withNew.addAll(addresses);
                addresses = withNew;
            } else {
                for (int i = 0; i < addresses.size(); i++) {
                    if (str(a, "id").equals(str(addresses.get(i).getAsJsonObject(), "id"))) {
                        addresses.set(i, a);
                    }
                }
            }
        }
        JsonObject record = new JsonObject();
        record.add("addresses", addresses);
        store.put("deliveries", str(user, "id"), record);
        JsonObject reply = Reply.okObject();
        reply.add("addresses", addresses);
        return Reply.json(reply);
    }

    /** ShopDataResp {orders:[GoodsOrder2 {receiver, mobile, address, orderGoods:[CartGoods]}]}. */
    Reply submitOrder(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement in = req.jsonObject().get("orders");
        if (in == null || !in.isJsonArray() || in.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no order given");
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement goods = o.get("orderGoods");
            if (goods == null || !goods.isJsonArray() || goods.getAsJsonArray().size() == 0) {
                return Reply.error(Reply.FAIL, "an order needs goods");
            }
            if (isBlank(str(o, "receiver")) || isBlank(str(o, "address"))) {
                return Reply.error(Reply.FAIL, "an order needs a receiver and an address");
            }
            long id = store.nextId();
            double amount = 0;
            List<String> names = new ArrayList<String>();
            JsonArray orderGoods = new JsonArray();
            for (JsonElement g : goods.getAsJsonArray()) {
                JsonObject item = g.getAsJsonObject().deepCopy();
                long count = num(item, "count", 0);
                if (count <= 0) return Reply.error(Reply.FAIL, "a count must be above zero");
                amount += count * price(item);
                names.add(str(item, "goodsName"));
                item.addProperty("id", store.nextId());
                item.addProperty("orderId", id);
                item.addProperty("createTime", now());
                orderGoods.add(item);
            }
            JsonObject order = new JsonObject();
            order.addProperty("id", id);
            order.addProperty("userId", Long.parseLong(str(user, "id")));
            order.addProperty("receiver", str(o, "receiver"));
            order.addProperty("mobile", str(o, "mobile"));
            order.addProperty("address", str(o, "address"));
            order.addProperty("status", "unpaid");
            order.addProperty("amount", Math.round(amount * 100) / 100.0);
            order.addProperty("subject", names.size() == 1 ? names.get(0)
                    : names.get(0) + " +" + (names.size() - 1));
            order.addProperty("createTime", now());
            order.add("orderGoods", orderGoods);
            store.put("shopOrders", String.valueOf(id), order);
            saved.add(order);
        }
        JsonObject reply = Reply.okObject();
        reply.add("orders", saved);
        return Reply.json(reply);
    }

    /** ShopDataResp {orders:[GoodsOrder2]}: one order of the user. */
    Reply order(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonObject order = store.get("shopOrders", req.pathVars.get("orderId"));
        if (order == null || !str(user, "id").equals(str(order, "userId"))) {
            return Reply.error(Reply.NOT_FOUND, "no such order");
        }
        JsonArray orders = new JsonArray();
        orders.add(order);
        JsonObject reply = Reply.okObject();
        reply.add("orders", orders);
        return Reply.json(reply);
    }

    private static double price(JsonObject item) {
        String s = str(item, "goodsPrice");
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
