/*
 * Group entry with a checked flag for selection lists; only the name, group id and flag have
 * setters, and the other fields have none.
 */
package cn.soldalix.groups.logic.transport.data;

public class SelectableGroup {

    private String id;
    private String name;
    private String type;
    private String count;
    private String cId;
    private String userCount;
    private String parentId;
    private String groupId;
    /**
     * A primitive, so a new group, or a deserialized one with no check value, starts unchecked.
     */
    private boolean check;

    public void setCheck(boolean check) {
        this.check = check;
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

    public boolean isCheck() {
        return check;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
