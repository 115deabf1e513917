/*
 * Wraps a DormRoom as a node for an expandable, multi-type adapter list. AbstractExpandableItem
 * holds the child DormitoryItems, the room's type serves as the item type, and the caller sets the
 * level.
 */
package cn.soldalix.groups.logic.transport.data.uc.dorm;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DormitoryItem extends AbstractExpandableItem<DormitoryItem> implements MultiItemEntity {

    public DormTree.DormFloor.DormRoom dormitoryInfo;

    /**
     * Stays 0 until setLevel is called; getLevel hands it to the adapter.
     */
    private int level;


    /**
     * Stores the room reference as given, without copying it, so a later setType on it changes
     * getItemType; a null room makes getItemType throw.
     */
    public DormitoryItem(DormTree.DormFloor.DormRoom dormitoryInfo) {
        this.dormitoryInfo = dormitoryInfo;
    }

    public void setLevel(int level){
        this.level = level;
    }

    // the room's type decides which item layout is used
    @Override
    public int getItemType() {
        return dormitoryInfo.getType();
    }

    @Override
    public int getLevel() {
        return level;
    }
}
