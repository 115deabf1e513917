/*
 * Lists group screens with two totals, count and screenCount, which are read from separate keys.
 * Each GroupScreen links a group to a screen and can be filled with setters before use.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 班级大屏列表
 * */
public class GroupScreenResp extends BaseResp2 {

    /**
     * Settable, so a caller can swap in a filtered or rebuilt list after parsing.
     */
    private List<GroupScreen> groupScreens;

    /**
     * Read-only total from JSON, separate from screenCount below.
     */
    private Integer count;

    public void setGroupScreens(List<GroupScreen> groupScreens) {
        this.groupScreens = groupScreens;
    }

    public List<GroupScreen> getGroupScreens() {
        return groupScreens;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Non-static inner class. Fields without getters, such as type and callId, can only be
     * written.
     */
    public class GroupScreen{
        private String groupName;
        private String groupId;
        private Long screenId;
        private String serialNumber;
        private String type;
        private String callId;
        private Long id;

        public String getGroupName() {
            return groupName;
        }

        public String getGroupId() {
            return groupId;
        }

        public Long getScreenId() {
            return screenId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        /**
         * These setters let a GroupScreen be prepared on the client. Gson still populates all
         * fields when parsing.
         */
        public void setScreenId(Long screenId) {
            this.screenId = screenId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }
    }
    /**
     * Second total, with both a getter and a setter, and independent of count.
     */
    private Integer screenCount;

    public Integer getScreenCount() {
        return screenCount;
    }

    public void setScreenCount(Integer screenCount) {
        this.screenCount = screenCount;
    }
}
