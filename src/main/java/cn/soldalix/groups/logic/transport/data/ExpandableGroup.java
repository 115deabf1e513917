/*
 * A top-level group row in an expandable multi-type list. getItemType always answers 2 and
 * getLevel answers 0, and the base class holds its GroupSelectItem children.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExpandableGroup extends AbstractExpandableItem<GroupSelectItem> implements MultiItemEntity {
    private String id;
    private String name;
    private String type;
    private String groupId;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
