/*
 * Adapter row that carries either a payload t or only a layout type, and reports itemtype as its
 * type and 0 as its level.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExpandableItem<T>
        extends AbstractExpandableItem<GroupRelationInfo>
        implements MultiItemEntity {
    public T t;
    public ExpandableItem(T item){
        t=item;
    }
    @Override
    public int getItemType() {
        // Falls back to 0 if itemtype has been set to null.
        return itemtype==null?0:itemtype;
    }

    @Override
    public int getLevel() {
        return 0;
    }
    /**
     * Field initializers run before either constructor body, so the payload constructor leaves
     * this at 0 and the int constructor overwrites it.
     */
    public Integer itemtype=0;
    public ExpandableItem(int itemType){
        itemtype=itemType;
    }
}
