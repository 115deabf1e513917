/*
 * Keeps the current group's details in one process-wide GroupSessionImpl object and exposes them
 * through static methods. updateGroup and update write the whole record through setGroupInfo, and
 * setCommend writes the recommend flag alone. The getters read back what was last written, giving
 * null strings and false flags before the first write. The reviewer flag lives in a separate
 * static field that only setReviewer changes.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.ui.base.GroupInfo2;

/**
 * 班群Session, 班群相关的常用信息集合,
 * 例如班群类型 { @link #getGroupType }, 班群名字 { @link #getGroupName }等
 */
public class GroupSession {

    /**
     * The single instance is created when this nested class is first initialized, which happens on
     * the first getInstance call; every static method of GroupSession shares it.
     */
    private static class GroupSessionImpl implements GroupInfo2 {
        private String parentId;
        private String groupNumber;
        private String groupId;
        private String groupName;
        private String groupType;
        private String viewType;
        private String logo;
        private String orgType;
        private boolean isManager;
        private boolean isCommend;

        /** 单例 */
        private static final GroupInfo2 sInstance = new GroupSessionImpl();

        @Override
        public String getGroupType() {
            return groupType;
        }

        @Override
        public String getGroupName() {
            return groupName;
        }

        @Override
        public boolean isCommend() {
            return isCommend;
        }

        @Override
        public String getOrgType() {
            return orgType;
        }

        @Override
        public String getParentId() {
            return parentId;
        }

        @Override
        public boolean isManager() {
            return isManager;
        }

        @Override
        public String getGroupId() {
            return groupId;
        }

        @Override
        public void setCommend(boolean isCommend) {
            this.isCommend = isCommend;
        }

        /**
         * Overwrites every field except isCommend in one call, so callers must pass the current
         * values of anything they mean to keep, as update does.
         */
        @Override
        public void setGroupInfo(String parentId, String groupNumber, String groupType, String groupName, String groupId, String orgType, String viewType, String logo, boolean isManager) {
            this.parentId = parentId;
            this.groupNumber = groupNumber;
            this.groupType = groupType;
            this.groupName = groupName;
            this.groupId = groupId;
            this.orgType = orgType;
            this.viewType = viewType;
            this.logo = logo;
            this.isManager = isManager;
        }

        @Override
        public String getGroupNumber() {
            return groupNumber;
        }
    }

    private GroupSession() {
    }

    public static void setCommend(boolean isCommend) {
        getInstance().setCommend(isCommend);
    }

    /**
     * Arguments pass through by position. classType becomes the value read by getGroupType, name
     * the group name, and id2 the group id. The argument named groupType becomes the value read by
     * getOrgType.
     */
    public static void updateGroup(String pid, String groupNumber, String classType, String name, String id2, String groupType, String viewType, String logo, boolean isManager) {
        getInstance().setGroupInfo(pid, groupNumber, classType, name, id2, groupType, viewType, logo, isManager);
    }

    /**
    * 返回班群id
    *
    * @return 班群id
    */
    public static String getGroupId2() {
        return getInstance().getGroupId();
    }
    /**
     * 返回班群名字
     *
     * @return 班群名字
     */
    public static String getGroupName() {
        return getInstance().getGroupName();
    }
    /**
     * 返回班群类型
     *
     * @return 班群类型
     */
    public static String getGroupType() {
        return getInstance().getGroupType();
    }

    /**
     * 返回班群号
     *
     * @return 班群号
     */
    public static String getGroupNumber() {
        return getInstance().getGroupNumber();
    }

    /**
     * getCurrentGroupNumber and getSessionNumber both return the same value as getGroupNumber;
     * getGroupId likewise delegates to getGroupId2.
     */
    public static String getCurrentGroupNumber() {
        return getGroupNumber();
    }

    public static String getSessionNumber() {
        return getGroupNumber();
    }

    public static String getGroupId() {
        return getGroupId2();
    }

    /**
     * 返回机构类型
     *
     * @return 机构类型
     */
    public static String getOrgType() {
        return getInstance().getOrgType();
    }

    /**
     * 返回父级id
     *
     * @return 父级id
     */
    public static String getParentId() {
        return getInstance().getParentId();
    }

    /**
     * 返回是否推荐
     *
     * @return 是否推荐
     */
    public static boolean isCommend() {
        return getInstance().isCommend();
    }

    public static boolean isManager() {
        return getInstance().isManager();
    }

    /** Whether the current user reviews the group's messages (a reviewer or a manager). */
    private static boolean sReviewer;

    /**
     * The flag is false until this is first called.
     */
    public static void setReviewer(boolean reviewer) {
        sReviewer = reviewer;
    }

    /** A reviewer may still post new messages while the group is not open (state other than 1). */
    public static boolean isNewEnabled() {
        return sReviewer;
    }

    /**
     * Refreshes the session from a stored group: the school number becomes the parent id, and the
     * group's type and id stay as set by updateGroup.
     */
    public static void update(String schoolNumber, String groupNumber, String logo, String name, String schoolId,
                              String sectionNumber, String columnFlag, String privilege, boolean isManager) {
        // Reads the current type, id and org type first and writes them back unchanged, while
        // columnFlag goes into the view type. schoolId, sectionNumber and privilege are not
        // stored.
        GroupInfo2 info = getInstance();
        info.setGroupInfo(schoolNumber, groupNumber, info.getGroupType(), name, info.getGroupId(), info.getOrgType(),
                columnFlag, logo, isManager);
    }

    public static GroupInfo2 getInstance() {
        return GroupSessionImpl.sInstance;
    }
}
