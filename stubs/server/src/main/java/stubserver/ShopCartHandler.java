// Stand-in for the app's server, which can't be had: part of its replacement (stubs/server/README.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The shop's goods types and the user's cart (ShopServer, CartCountService). Goods of a shop are
 * kept in table "shopGoods" under the shop id ({goodsId, goodsName, price, categories:[{id, name,
 * childs:[{id, name, categoryId}]}]}); cart records in table "shopCart" (id, userId, shopId,
 * goodsId, goodsName, goodsPrice, count, styles:[{styleId, styleName}], status).
 */
class ShopCartHandler extends Area {

    ShopCartHandler(StubServer server) {
        super(server);
    }

    @Override
    void register() {
        server.route("GET", "/business/shop/goods/types/{shopId}", this::goodsTypes);
        server.route("POST", "/business/shop/cart/add", this::add);
        server.route("GET", "/business/shop/cart", this::cart);
        server.route("GET", "/business/shop/cart/count", this::count);
        server.route("POST", "/business/shop/cart/update", this::update);
    }

    /** ShopDataResp {goods:[the shop's goods with its categories]}. */
    Reply goodsTypes(Req req) {
        if (user(req) == null) return notSignedIn();
        JsonObject goods = store.get("shopGoods", req.pathVars.get("shopId"));
        if (goods == null) return Reply.error(Reply.NOT_FOUND, "no such shop");
        JsonArray list = new JsonArray();
        list.add(goods);
        JsonObject reply = Reply.okObject();
        reply.add("goods", list);
        return Reply.json(reply);
    }

    /** ShopDataResp {cartRecords:[{shopId, count, styleOptions:[{id, name}]}]}: each is added. */
    Reply add(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement in = req.jsonObject().get("cartRecords");
        if (in == null || !in.isJsonArray() || in.getAsJsonArray().size() == 0) {
            return Reply.error(Reply.FAIL, "no goods given");
        }
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject goods = store.get("shopGoods", str(r, "shopId"));
            if (goods == null) return Reply.error(Reply.NOT_FOUND, "no such shop");
            if (num(r, "count", 0) <= 0) return Reply.error(Reply.FAIL, "a count must be above zero");
            JsonArray styles = new JsonArray();
            JsonElement options = r.get("styleOptions");
            if (options != null && options.isJsonArray()) {
                for (JsonElement o : options.getAsJsonArray()) {
                    JsonObject style = new JsonObject();
                    style.addProperty("styleId", num(o.getAsJsonObject(), "id", 0));
                    style.addProperty("styleName", str(o.getAsJsonObject(), "name"));
                    styles.add(style);
                }
            }
            long id = store.nextId();
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("userId", Long.parseLong(str(user, "id")));
            record.addProperty("shopId", Long.parseLong(str(r, "shopId")));
            record.add("goodsId", goods.get("goodsId"));
            record.add("goodsName", goods.get("goodsName"));
            record.add("goodsPrice", goods.get("price"));
            record.addProperty("count", num(r, "count", 0));
            record.add("styles", styles);
            record.addProperty("createTime", now());
            store.put("shopCart", String.valueOf(id), record);
        }
        return Reply.json(Reply.okObject());
    }

    /** ShopDataResp {cartRecords}: the user's cart. */
    Reply cart(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonArray records = new JsonArray();
        for (JsonObject r : store.list("shopCart")) {
            if (str(user, "id").equals(str(r, "userId"))) records.add(r);
        }
        JsonObject reply = Reply.okObject();
        reply.add("cartRecords", records);
        return Reply.json(reply);
    }

    /** ShopDataResp {cartCount}: the number of goods in the user's cart. */
    Reply count(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        long count = 0;
        for (JsonObject r : store.list("shopCart")) {
            if (str(user, "id").equals(str(r, "userId"))) count += num(r, "count", 0);
        }
        JsonObject reply = Reply.okObject();
        reply.addProperty("cartCount", count);
        return Reply.json(reply);
    }

    /** ShopDataResp {cartRecords:[{id, status}]}: a record of the user's with status "d" leaves the cart. */
    Reply update(Req req) {
        JsonObject user = user(req);
        if (user == null) return notSignedIn();
        JsonElement in = req.jsonObject().get("cartRecords");
        if (in == null || !in.isJsonArray()) return Reply.error(Reply.FAIL, "no goods given");
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            JsonObject kept = store.get("shopCart", str(r, "id"));
            if (kept != null && str(user, "id").equals(str(kept, "userId")) && "d".equals(str(r, "status"))) {
                store.remove("shopCart", str(r, "id"));
            }
        }
        return Reply.json(Reply.okObject());
    }
}
