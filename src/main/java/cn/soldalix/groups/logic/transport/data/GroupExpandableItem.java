/*
 * Wraps a GroupInfo as a top-level row for an expandable multi-type list.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GroupExpandableItem extends AbstractExpandableItem<GroupExpandableItem> implements MultiItemEntity {
    public GroupInfo mGroupInfo;

    public GroupExpandableItem(GroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
    }

    @Override
    public int getItemType() {
        // Maps type "4" to view type 2 and "3" to 1; any other value, null included, gives 0.
        // mGroupInfo must be non-null, or this throws NullPointerException.
        String type = mGroupInfo.getType();
        int itemType;
        if ("4".equals(type)) {
            itemType = 2;
        } else if ("3".equals(type)) {
            itemType = 1;
        } else {
            itemType = 0;
        }
        return itemType;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
