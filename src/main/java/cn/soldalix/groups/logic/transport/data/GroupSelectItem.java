/*
 * Selectable list entry with id, name, type, group id and a checked flag, usable as a row in a
 * multi-type adapter from the com.chad adapter library.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GroupSelectItem implements MultiItemEntity {

    private String id;
    private String name;
    private String type;
    private String groupId;
    /**
     * Starts unchecked; the flag changes only through setChecked.
     */
    private boolean checked = false;

    public String getGroupId() {
        return groupId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Every instance reports item type 1, so the adapter maps all of them to the same layout
     * registered for that type.
     */
    @Override
    public int getItemType() {
        return 1;
    }
}
