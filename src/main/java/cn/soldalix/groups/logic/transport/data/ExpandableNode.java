/*
 * A node for an expandable list from the BaseRecyclerViewAdapterHelper library, whose children are
 * GroupSelectItem entries. It holds an id, group id, type and name, plus a checked flag and an
 * expand flag. The item type and level are fixed.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ExpandableNode extends AbstractExpandableItem<GroupSelectItem> implements MultiItemEntity {
    private String id;
    private String groupId;
    private String type;
    private String name;
    private boolean checked = false;
    /**
     * This class's own flag, set by setExpand; it is separate from the expansion state the library
     * base class keeps.
     */
    private boolean expand = false;

    public String getId() {
        return id;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    /**
     * Every node reports item type 0, so an adapter keyed on item type renders them all with one
     * view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Every node reports level 0, whatever its place in the tree.
     */
    @Override
    public int getLevel() {
        return 0;
    }
}
