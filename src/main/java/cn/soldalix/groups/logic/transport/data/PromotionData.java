/*
 * Collects promotion items, each a bind id and a category id, and writes them out as JSON with the
 * shared Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionData {

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public static class Item {
        private String bindId;
        private Long categoryId;

        public String getBindId() {
            return bindId;
        }

        public void setBindId(String bindId) {
            this.bindId = bindId;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }
    }

    /**
     * items is created on the first addItem call, so it is null until then. There is no getter for
     * it.
     */
    private List<Item> items;

    public void addItem(Item item) {
        // Creating the list on demand means an instance with no items never allocates one.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }
}
