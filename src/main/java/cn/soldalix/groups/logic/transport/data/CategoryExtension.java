/*
 * Reads a category id out of a JSON string with the shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CategoryExtension {
    private String categoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Null when the JSON can't be read.
     */
    public static CategoryExtension fromJson(String json) {
        // Any exception from parsing is caught, not only a syntax error, so callers must check for
        // null and can't learn why reading failed.
        try {
            return JsonUtils.getGson().fromJson(json, CategoryExtension.class);
        } catch (Exception e) {
            return null;
        }
    }
}
