/*
 * Builds each shop call from ShopServer and queues it through enqueueRequest with a request id
 * and, for cacheable reads, a CacheKey from cacheKey, which is null unless isValid. Every reply
 * passes through onResponse. The reply to request 53249, reached through loadCartCount,
 * requestCartCount or requestUserData, is the only one turned into a local broadcast. Saves,
 * orders and the red dot mark pass null in place of a key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.ShopServer;
import cn.soldalix.groups.logic.transport.data.ShopDataResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The shop: goods of a shop (8193), the cart (8198, saved through 8197) and its count (53249),
 * delivery info (8194, 8195) and orders (8199, 8200), through {@link ShopServer}. Requests made
 * with {@code isValid} keep their reply in the user's cache under {@link #buildCacheKey}; a cart
 * count is also announced to the shop pages' receivers (action CART_COUNT).
 */
public class CartCountService extends BaseManager {

    /**
     * Made once in the constructor through createServer; every request method builds its call from
     * it.
     */
    private final ShopServer server;

    public CartCountService(Context context) {
        super(context);
        server = createServer(ShopServer.class);
    }

    @Override
    public void onResponse(Response response) {
        // The base handling runs for every reply before the count check below.
        super.onResponse(response);
        Object data = response.getData();
        // Only a reply to request 53249 whose data is a ShopDataResp with code 1 is announced; the
        // instanceof test also lets null data through without a broadcast. For example, code 0
        // sends nothing.
        if (response.getRequestInfo().getRequestId() == 53249 && data instanceof ShopDataResp
                && ((ShopDataResp) data).getCode() == 1) {
            // A null cart count is sent as 0, so receivers always find an int extra under count.
            Integer count = ((ShopDataResp) data).getCartCount();
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent("cn.soldalix.school.action.CART_COUNT").putExtra("count", count == null ? 0 : count));
        }
    }

    /** "shop_" then user, type, group and shop behind their tags. */
    public static String buildCacheKey(String userId, String type, String groupId, String shopId) {
        // Each non-empty part adds its tag and value, with no separator between parts, and null or
        // empty parts are skipped. For example, user 7, type a, no group and shop 9 give
        // shop_u_7t_as_9, and all parts empty give just shop_.
        StringBuilder builder = new StringBuilder("shop_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(type)) {
            builder.append("t_").append(type);
        }
        if (!StringUtils.isEmpty(groupId)) {
            builder.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(shopId)) {
            builder.append("s_").append(shopId);
        }
        return builder.toString();
    }

    /**
     * Returns exactly the buildCacheKey string, as do buildDeliveryInfoKey and queryCartCount, so
     * every key built in this class comes from one builder.
     */
    public static String getCacheKey(String userId, String type, String groupId, String shopId) {
        return buildCacheKey(userId, type, groupId, shopId);
    }

    public static String buildDeliveryInfoKey(String userId, String type, String groupId, String shopId) {
        return buildCacheKey(userId, type, groupId, shopId);
    }

    public static String queryCartCount(String userId, String type, String groupId, String shopId) {
        return buildCacheKey(userId, type, groupId, shopId);
    }

    /**
     * Returns null when isValid is false, so the request carries no CacheKey. Otherwise the owner
     * is the user and the key leaves the group out: user 7, type a and no shop give shop_u_7t_a.
     */
    private static CacheKey cacheKey(boolean isValid, String userId, String type, String shopId) {
        if (!isValid) {
            return null;
        }
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = buildCacheKey(userId, type, null, shopId);
        return key;
    }

    public void requestShopData(String userId, String shopId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        // The goods are keyed with the shop id, while the cart, delivery and count reads below
        // pass no shop.
        enqueueRequest(server.getGoodsTypes(shopId), 8193, cacheKey(isValid, userId, type, shopId), listener);
    }

    public void requestCartCount(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        // Same as loadCartCount, so its reply also reaches the broadcast in onResponse.
        loadCartCount(userId, type, isValid, listener);
    }

    public void requestUserData(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        requestCartCount(userId, type, isValid, listener);
    }

    public void loadCartInfo(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        enqueueRequest(server.getCart(), 8198, cacheKey(isValid, userId, type, null), listener);
    }

    public void addToCart(String userId, ShopDataResp body, Response.ResponseListener listener) {
        // Writes pass null in place of a CacheKey; the same holds for the delivery save, orders
        // and the red dot below.
        enqueueRequest(server.addToCart(body), 8197, null, listener);
    }

    public void queryData(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        enqueueRequest(server.getDeliveryInfo(), 8194, cacheKey(isValid, userId, type, null), listener);
    }

    public void refreshDeliveryInfo(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        queryData(userId, type, isValid, listener);
    }

    public void saveDeliveryInfo(String userId, ShopDataResp body, Response.ResponseListener listener) {
        enqueueRequest(server.saveDeliveryInfo(body), 8195, null, listener);
    }

    public void submitOrder(String userId, ShopDataResp body, Response.ResponseListener listener) {
        enqueueRequest(server.submitOrder(body), 8199, null, listener);
    }

    /** One order of the user with its goods (request 8200), for the order page. */
    public void requestOrder(String userId, String orderId, Response.ResponseListener listener) {
        enqueueRequest(server.getOrder(orderId), 8200, null, listener);
    }

    public void markRedDot(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        enqueueRequest(server.markRedDot(), 8198, null, listener);
    }

    /** The cart count of the shop page (request 53249). */
    public void loadCartCount(String userId, String type, boolean isValid, Response.ResponseListener listener) {
        // With isValid, this request is keyed by user and type alone.
        enqueueRequest(server.getCartCount(), 53249, cacheKey(isValid, userId, type, null), listener);
    }

    /** Saves the cart as edited (request 8197). */
    public void updateCartRecords(String userId, ShopDataResp cart, Response.ResponseListener listener) {
        enqueueRequest(server.updateCart(cart), 8197, null, listener);
    }
}
