/*
 * Models the grouped group list. Each GroupNode names a grouping and holds its GroupInfo2 entries,
 * each with an id and a name. The outer list is the only entry point to them.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 群组列表2
 *
 */
public class GroupListResp2 extends BaseResp2 {

    /**
     * 分组
     */
    private List<GroupNode> groups;

    /**
     * 分组
     */
    public List<GroupNode> getGroups() {
        // Returns the list as parsed, so it is null when the JSON has no groups key.
        return groups;
    }

    /**
     * 分组
     */
    public class GroupNode {

        /**
         * 分组名称
         */
        private String name;

        /**
         * 分组下群组列表
         */
        private List<GroupInfo2> groups;

        /**
         * 分组名称
         */
        public String getName() {
            return name;
        }

        /**
         * 分组下群组列表
         */
        public List<GroupInfo2> getGroups() {
            // Inner list of GroupInfo2. Same field name as the outer groups but a different
            // element type.
            return groups;
        }
    }

    /**
     * 群组的基本信息
     */
    public static class GroupInfo2 {

        /**
         * 群组编号
         */
        private String groupId;

        /**
         * 名称
         */
        private String name;


        /**
         * 群组编号
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * 名称
         */
        public String getName() {
            return name;
        }

        /**
         * Setters allow a GroupInfo2 to be built on the client as well as parsed.
         */
        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Replaces only the name. The groupId is left unchanged.
         */
        public void setName(String name) {
            this.name = name;
        }
    }
}
