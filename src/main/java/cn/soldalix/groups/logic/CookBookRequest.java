/*
 * Forwards cook book calls of CookBookServer through enqueueRequest. The two reads pass a nested
 * CategoryRequestData as the request's data; it holds user, category and group and does not extend
 * CacheKey. The food order passes null.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CookBookServer;
import cn.soldalix.groups.logic.transport.data.FoodOrderReq;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The cook book of a message (6148), the foods of a category (6147) and food orders (6145),
 * through {@link CookBookServer}.
 */
public class CookBookRequest extends BaseManager {

    private final CookBookServer server;

    public CookBookRequest(Context context) {
        super(context);
        server = createServer(CookBookServer.class);
    }

    public void getCookbookList(String userId, String msgId, Response.ResponseListener listener) {
        // The message id fills the groupId slot of the CategoryRequestData, and the category is
        // null.
        enqueueRequest(server.getCookbook(msgId), 6148, new CategoryRequestData(userId, null, msgId), listener);
    }

    public void getFoodList(String userId, String categoryId, String groupId, boolean isValid,
                            Response.ResponseListener listener) {
        // Here the slots hold user, category and group as named.
        enqueueRequest(server.getFoods(categoryId, groupId), 6147, new CategoryRequestData(userId, categoryId, groupId),
                listener);
    }

    public void submitFoodOrder(String userId, FoodOrderReq order, Response.ResponseListener listener) {
        // The caller's order object is changed in place: its user id is set before it is sent.
        order.setUserId(userId);
        enqueueRequest(server.submitOrder(order), 6145, null, listener);
    }

    /** What a cook book request carries. */
    public static class CategoryRequestData {
        /**
         * Plain values, set once in the constructor and only read back.
         */
        private final String userId;
        private final String categoryId;
        private final String groupId;

        public CategoryRequestData(String userId, String categoryId, String groupId) {
            this.userId = userId;
            this.categoryId = categoryId;
            this.groupId = groupId;
        }

        public String getUserId() {
            return userId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getGroupId() {
            return groupId;
        }
    }
}
