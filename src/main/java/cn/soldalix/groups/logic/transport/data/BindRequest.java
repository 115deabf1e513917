/*
 * Collects Item entries, each a bind id, a category id and a message id, into a list that is built
 * on the first addItem call.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;
import java.util.List;

public class BindRequest extends BaseResponse {

    public static class Item {
        private String bindId;
        private Long categoryId;
        private String msgId;

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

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

    private List<Item> items;

    public void addItem(Item item) {
        // The list stays null until the first call, so a request with no items has a null list
        // rather than an empty one; duplicates are kept.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);
    }
}
