/*
 * Response carrying a list of categories, each exposing its name and value and holding its other
 * fields privately. Category is an inner class, so building one with new needs an enclosing
 * CategoryListData.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CategoryListData extends BaseResponse {

    private List<Category> categorys;

    public List<Category> getCategorys() {
        return categorys;
    }

    public class Category {
        private long id;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        private String name;
        private String value;
        private String status;
        private String type;
        private int sort;
        private int parentId;
    }
}
