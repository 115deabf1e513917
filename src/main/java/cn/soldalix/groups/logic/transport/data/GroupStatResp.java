/*
 * Holds per-student overall evaluation statistics for a group, as a list of GroupStat entries with
 * season, count and user details.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 获取学生综合评价统计结果
 *
 */

public class GroupStatResp extends BaseResp2 {

    private List<GroupStat> datas;

    public List<GroupStat> getDatas() {
        return datas;
    }

    /**
     * Non-static inner class filled by Gson reflection.
     */
    public class GroupStat {
        private String groupId;
        private String season;
        /**
         * Boxed, so absent counts are null, not 0.
         */
        private Integer count;
        private Long userId;
        private String userName;
        private String avatar;
        private Boolean isSummarized;

        public String getAvatar() {
            return avatar;
        }

        public Integer getCount() {
            return count;
        }

        public String getSeason() {
            return season;
        }

        public Long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
