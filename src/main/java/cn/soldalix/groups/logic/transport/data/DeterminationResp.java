/*
 * Describes a group activity measurement. A Determination holds its schedule, polling interval and
 * status, and a list of DeterminationUser entries with per-person step, distance and heart-rate
 * data. Status, id and duration can be set on the client.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 团体活动详情（扩课）
 */
public class DeterminationResp extends BaseResp2 {

    private Determination determination;

    public Determination getDetermination() {
        return determination;
    }

    public void setDetermination(Determination determination) {
        this.determination = determination;
    }

    /**
     * Non-static inner class holding one participant's progress within a determination.
     */
    public class DeterminationUser{

        private Long determinationId;
        private Long userId;
        private String name;
        private String avatar;
        private String status;
        /**
         * startStep and step are both boxed. The JSON supplies both counts, and this class does
         * not work out a difference between them.
         */
        private Long startStep;
        private Long step;
        /**
         * Boxed Float, null when the JSON has no kilometre value.
         */
        private Float kilometre;
        private String sportUrl;
        private Long heartRate;

        public String getAvatar() {
            return avatar;
        }

        public Long getHeartRate() {
            return heartRate;
        }

        public Float getKilometre() {
            return kilometre;
        }

        public String getName() {
            return name;
        }

        public String getSportUrl() {
            return sportUrl;
        }

        public String getStatus() {
            return status;
        }

        public Long getStep() {
            return step;
        }

        public Long getUserId() {
            return userId;
        }
    }

    /**
     * Non-static inner class for the activity itself. Its fields come straight from JSON.
     */
    public class Determination{

        private Long id;
        private String groupId;
        private Long terminalId;
        private String terminalName;
        private Long duration;
        /**
         * Interval returned by both getQueryInterval and getInterval.
         */
        private Long queryInterval;
        private String status;
        private String startTime;
        private String endTime;
        private String createTime;
        private String modifyTime;
        private Long msgId;
        /**
         * Boxed, so a missing count is null rather than 0.
         */
        private Long readyCount;

        /**
         * Explicit null initial value. Without a determinationUsers key in the JSON, both list
         * getters return null.
         */
        private List<DeterminationUser> determinationUsers=null;

        public void setStatus(String status) {
            this.status = status;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getId() {
            return id;
        }

        public Long getQueryInterval() {
            return queryInterval;
        }

        public Long getReadyCount() {
            return readyCount;
        }

        public String getStatus() {
            return status;
        }

        public String getTerminalName() {
            return terminalName;
        }

        public void setDuration(Long duration) {
            this.duration = duration;
        }

        public Long getDuration() {
            return duration;
        }

        public List<DeterminationUser> getDeterminationUsers() {
            return determinationUsers;
        }

        private String key;
        private String title;

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Alias of getQueryInterval that reads the same field.
         */
        public Long getInterval() {
            return queryInterval;
        }

        /**
         * Alias of getDeterminationUsers that returns the same list instance.
         */
        public List<DeterminationUser> getUsers() {
            return determinationUsers;
        }
    }
}
