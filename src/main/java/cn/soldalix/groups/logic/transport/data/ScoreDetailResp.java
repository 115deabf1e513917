/*
 * Holds score details. ScoreItem carries one person's scores, option names and message id, and
 * ScoreUser extends ReadStatus.ReadedUser with a mobile number and score. The response keeps
 * several user lists, and getVisibleUsers chooses between readed and users.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 成绩详情的返回
 *
 */
public class ScoreDetailResp extends BaseResponse {

    /**
     * score, parentScore, teacherScore and msgId are primitive ints, so a missing value reads as 0
     * and cannot be told apart from a real zero; setScore is kept as a string.
     */
    public static class ScoreItem {
        private String mobile;
        private String scoreType;
        private String name;
        private int parentScore;
        private String setScore;
        private String optionName;   // 赋分选项名称
        private String parentOptionName;
        public Long userId;
        private String avatar;
        private Long id;

        public String getScoreType() {
            return scoreType;
        }

        public int getMsgId() {
            return msgId;
        }

        private int msgId;
        private String groupId;
        private int score;

        private int teacherScore;
        private String type;

        public void setScoreType(String scoreType) {
            this.scoreType = scoreType;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        /**
         * These two getters return StringUtils.nullToEmpty of the field, while the other getters
         * return their fields as stored, which may be null.
         */
        public String getOptionName() {
            return StringUtils.nullToEmpty(optionName);
        }

        public String getParentOptionName() {
            return StringUtils.nullToEmpty(parentOptionName);
        }

        public int getParentScore() {
            return parentScore;
        }

        public String getSetScore() {
            return setScore;
        }

        public void setSetScore(String setScore) {
            this.setScore = setScore;
        }

        public Long getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Inherits the read-user data from ReadStatus.ReadedUser; only mobile has accessors in this
     * subclass.
     */
    public static class ScoreUser extends ReadStatus.ReadedUser {
        private String mobile;
        private Integer score;
        private String userAvatar;
        private String userName;

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }
    }

    public static class MessageRef {
        public String id;
    }

    /**
     * MessageRef keeps the message id as a string, whereas ScoreItem's msgId is an int.
     */
    public MessageRef message;

    public List<ScoreItem> relations;

    private List<ScoreUser> scores;
    private List<ScoreUser> readed;
    private List<ScoreItem> homeworkDatas;
    private String extension;
    private List<String> titles;
    private List<ScoreUser> users;

    public String getExtension() {
        return extension;
    }

    public List<ScoreItem> getHomeworkDatas() {
        return homeworkDatas;
    }

    public List<ScoreItem> getRelations() {
        return relations;
    }

    public List<String> getTitles() {
        return titles;
    }

    /**
     * 返回可读用户
     * @return 可读用户
     */
    public List<ScoreUser> getVisibleUsers() {
        // readed wins whenever it has at least one entry; otherwise users is returned, which may
        // itself be null. For example, readed empty and users [A, B] gives [A, B], while readed
        // [C] gives [C] whatever users holds.
        if (readed == null || readed.isEmpty()) {
            return users;
        }
        return readed;
    }

    public List<ScoreDetailResp.ScoreUser> getUsers() {
        return users;
    }

    public void setUsers(List<ScoreDetailResp.ScoreUser> users) {
        this.users = users;
    }
}
