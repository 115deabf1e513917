package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.view.SelectManagerView;

import java.util.List;

public class ApprovalMetaData extends MetaData implements SelectManagerView.Person {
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
     * The handler lists key their entries by the user id.
     */
    @Override
    public Long getUserId2() {
        return getUserId();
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
