/*
 * Holds a list of MemberGroup entries. Each group has a type, a name and a list of MemberItem
 * entries that carry data, name, avatar, user id and group id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 成长档案列表
 */
public class MemberList extends BaseResponse {
    private List<MemberGroup> datas;

    public List<MemberGroup> getDatas() {
        return datas;
    }

    /**
     * 通讯录的Item
     */
    public class MemberItem {
        /**
         * MemberItem and MemberGroup are inner, not static, classes, so each instance is tied to
         * an enclosing MemberList; userId and groupId have no getters.
         */
        private String data;
        private String name;
        private String avatar;
        private Long userId;
        private String groupId;

        public String getAvatar() {
            return avatar;
        }

        public String getData() {
            return data;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 通讯录的分组
     */
    public class MemberGroup {
        private String type;
        private String name;
        private List<MemberItem> datas;

        public List<MemberItem> getDatas() {
            return datas;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

}
