/*
 * Generic expandable list entry that reports both an adapter item type and a tree level; LEVEL_ONE
 * to LEVEL_THREE are defined for that level.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 多级分类展开
 */
public class ExpandableItem2<T> extends AbstractExpandableItem<T> implements MultiItemEntity {
    /**
     * 一级分类
     */
    public static final int LEVEL_ONE = 1;
    /**
     * 二级分类
     */
    public static final int LEVEL_TWO = 2;
    /**
     * 三级分类
     */
    public static final int LEVEL_THREE = 3;
    public int level;
    public Integer itemType;


    @Override
    public int getItemType() {
       // Falls back to 0 when itemType was never set, avoiding a null unboxing.
       return  itemType == null ? 0 : itemType;
    }

    @Override
    public int getLevel() {
        // Returns the public level field as given; nothing restricts it to the LEVEL constants.
        return level;
    }


}
