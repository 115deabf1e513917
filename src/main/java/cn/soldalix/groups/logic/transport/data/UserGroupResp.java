/*
 * Holds user groups. Each GroupEntry has a name and a list of GroupUser entries with a name, an
 * avatar and a string user id.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 用户分组
 */
public class UserGroupResp extends BaseResp2 {

    private List<GroupEntry> datas;

    public List<GroupEntry> getDatas() {
        return datas;
    }

    /**
     * Non-static inner class for one named group.
     */
    public class GroupEntry {
        private String name;

        private List<GroupUser> datas;

        public List<GroupUser> getDatas() {
            return datas;
        }

        public String getName() {
            return name;
        }
    }

    public static class GroupUser {

        private String name;
        private String avatar;
        /**
         * The user id is a String here, so the JSON value is read as text.
         */
        private String userId;

        /**
         * Lets a caller rename a user after parsing.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
