package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ApprovalMetaData extends MetaData {
    private String name;
    private String categoryId;
    private String groupNumber;
    private String value;
    private String avatar;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The member that this entry names, as the member lists show it.
     */
    public GroupRelationInfo toRelationInfo() {
        GroupRelationInfo info = new GroupRelationInfo();
        info.setUserId(getUserId() != null ? String.valueOf(getUserId()) : null);
        info.setName(name);
        info.setAvatar(avatar);
        return info;
    }
}
