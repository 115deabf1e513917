/*
 * Holds a list of categories, each with child categories, shaped for a multi-type list adapter.
 * Both item classes report a view type taken from a nullable itemType that falls back to 0.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class CategoryListResp extends BaseResp2 {
    public List<CategoryItem> data;
    public static class CategoryItem implements MultiItemEntity{
        public List<ChildCategory> childenCategorys;
        public String code;
        public int id;
        public Integer itemType;
        public String name;

        @Override
        public int getItemType() {
            // When itemType was never set, this returns 0 instead of throwing on unboxing null.
            return itemType == null ? 0 : itemType;
        }
    }
    public static class ChildCategory implements MultiItemEntity{
        public String type;
        public String name;
        public int id;
        public String code;
        public Float value;
        public Integer itemType;
        @Override
        public int getItemType() {
            return itemType == null ? 0 : itemType;
        }
    }
}
