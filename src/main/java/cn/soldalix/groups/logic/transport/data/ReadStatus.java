/*
 * Reports read state for a message: a timestamp ts and two lists of ReadedUser, readed and root.
 * Each entry carries the user, name, avatar, join state, message id and a read flag string.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.ArrayList;

public class ReadStatus extends BaseResponse{
    private Long ts;
    private ArrayList<ReadedUser> readed;
    private ArrayList<ReadedUser> root;

    public ArrayList<ReadedUser> getReaded() {
        return readed;
    }

    public ArrayList<ReadedUser> getRoot() {
        return root;
    }
    /**
     * Only avatar, name, readed and userId have getters, and only avatar, name and userId have
     * setters; id, createTime, joined and msgId are not exposed here.
     */
    public static class ReadedUser extends MultiItemBase {
        private Long id;
        private String createTime;
        private String avatar;
        private String name;
        private String joined;
        private Long msgId;
        private Long userId;
        private String readed;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getReaded() {
            return readed;
        }

        public Long getUserId() {
            return userId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }
    }
}
