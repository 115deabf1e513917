/*
 * Builds every category request with a CategoryRequest that carries type and group, and sets the
 * owner and a key from buildCacheKey only when isValid. All three reads use request 1280. Keys
 * come from the top-level cn.soldalix.groups.logic.CategoryRequest, and buildCacheKey and buildUrl
 * both return its result.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CategoryServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The categories a message list offers (request 1280): a group's categories of a type, or a
 * type's categories since a time. The request carries a {@link CategoryRequest} whose key is the
 * one the lists read from the cache, so a good reply is kept there.
 */
public class CategoryManager extends BaseManager {

    private final CategoryServer server;

    public CategoryManager(Context context) {
        super(context);
        server = createServer(CategoryServer.class);
    }

    public static String buildCacheKey(String userId, String groupId, String parentId, String type, String range,
                                       String versionId, String extra, String categoryType) {
        // The full name is needed because the nested CategoryRequest below hides the top-level
        // class of the same name inside this class.
        return cn.soldalix.groups.logic.CategoryRequest.buildCacheKey(userId, groupId, parentId, type, range, versionId,
                extra, categoryType);
    }

    public static String buildUrl(String userId, String groupId, String parentId, String type, String range,
                                  String versionId, String extra, String categoryType) {
        // Gives the same string as buildCacheKey for the same arguments.
        return buildCacheKey(userId, groupId, parentId, type, range, versionId, extra, categoryType);
    }

    public void queryCategories(String userId, long ts, String type, String groupId, boolean isValid,
                                Response.ResponseListener listener) {
        CategoryRequest data = new CategoryRequest(type, groupId);
        // Without isValid, the CategoryRequest still goes along with its type and group, just with
        // no owner or key.
        if (isValid) {
            data.ownerId = userId;
            // Only user, group and type enter the key; ts plays no part in it.
            data.key = buildCacheKey(userId, groupId, null, type, null, null, null, null);
        }
        enqueueRequest(server.getCategoryList(type, groupId), 1280, data, listener);
    }

    public void requestCategories(String userId, long ts, String type, boolean isValid,
                                  Response.ResponseListener listener) {
        CategoryRequest data = new CategoryRequest(type, null);
        if (isValid) {
            data.ownerId = userId;
            data.key = buildCacheKey(userId, null, null, type, null, null, null, null);
        }
        // Here ts is sent to the server, and the key holds only user and type, with no group.
        enqueueRequest(server.getCategoryList(type, ts), 1280, data, listener);
    }

    /** What a category request carries. */
    public static class CategoryRequest extends CacheKey {
        /**
         * With the owner and key it inherits from CacheKey, one instance is both the request's
         * data and its cache key.
         */
        private final String categoryType;
        private final String groupId;

        public CategoryRequest(String categoryType, String groupId) {
            this.categoryType = categoryType;
            this.groupId = groupId;
        }

        public String getCategoryType() {
            return categoryType;
        }

        public String getGroupId() {
            return groupId;
        }
    }

    /** The sub categories of a category (request 1280). */
    public void loadCategory(String categoryId, String userId, long ts, Response.ResponseListener listener) {
        java.util.Map<String, String> tag = new java.util.HashMap<>();
        // The ts goes as the value of a ts entry in the map handed to the server.
        tag.put("ts", String.valueOf(ts));
        // This CategoryRequest has no type, group, owner or key.
        enqueueRequest(server.getCategoryListByParentId(categoryId, tag), 1280, new CategoryRequest(null, null), listener);
    }
}
