package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ApprovalMetaData extends MetaData {
    private String categoryId;
    private String avatar;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
        info.setName(getName());
        info.setAvatar(avatar);
        return info;
    }
}
