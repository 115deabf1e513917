/*
 * Wraps one attendance summary for a group and date, with totals and one detail row per user.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AttendanceResp2 extends BaseResp2 {
    public AttendanceSummary data;

    public static class AttendanceSummary {
        public String groupId;
        public int sdate;
        /**
         * These int counts default to 0 when their keys are missing, so an absent count and a real
         * zero look the same.
         */
        public int totalCount;
        public int absenceCount;
        public int attendedCount;
        public List<AttendanceDetail> details;
    }

    public static class AttendanceDetail {
        public Long userId;
        public String result;
        public String resultLabel;
        public String name;
        public String data;
    }
}
