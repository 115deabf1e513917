/*
 * Reply carrying group entries in two lists, groups and items. Each list is read through its own
 * getter, and only items has a setter. GroupItem keeps many fields from the reply but exposes only
 * groupId, name, parentId and type.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 群组列表返回对象
 */
public class GroupListResp extends BaseResponse {

    /**
     * Set to null explicitly, so getGroups returns null when the reply has no groups.
     */
    private List<GroupItem> groups = null;

    public List<GroupItem> getGroups() {
        return groups;
    }

    public static class GroupItem {
        public GroupItem() {
        }

        private Long id;
        private String groupId;
        private String name;
        private String campusId;
        private String campus;
        private Integer vcardNum;
        /**
         * cId, gId, campusId and schoolGroupId have no accessors here.
         */
        private Long cId;
        private Long gId;
        private String logo;
        private String type;
        private String pinyin;
        private String schoolName;
        private String status;
        private String year;
        private Integer sort;
        private String gradeId;
        private String gradeType;
        private Integer isElectiveClass;
        private String parentId;
        private String schoolGroupId;

        public String getGroupId() {
            return groupId;
        }

        public String getName() {
            return name;
        }

        public String getParentId() {
            return parentId;
        }

        public String getType() {
            return type;
        }

    }
    private List<GroupListResp.GroupItem> items;

    public List<GroupListResp.GroupItem> getItems() {
        return items;
    }

    public void setItems(List<GroupListResp.GroupItem> items) {
        this.items = items;
    }
}
