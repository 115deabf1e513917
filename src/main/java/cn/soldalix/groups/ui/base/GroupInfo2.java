package cn.soldalix.groups.ui.base;

/**
 * The currently selected group, as GroupSession keeps it for the whole process.
 */
public interface GroupInfo2 {
    String getGroupType();

    String getGroupName();

    boolean isCommend();

    String getOrgType();

    String getParentId();

    boolean isManager();

    String getGroupId();

    void setCommend(boolean isCommend);

    void setGroupInfo(String parentId, String groupNumber, String groupType, String groupName, String groupId,
                      String orgType, String viewType, String logo, boolean isManager);

    String getGroupNumber();
}
