/*
 * Holds a timetable as a list of TimeSlot entries, each with a name, section index and two pairs
 * of time strings.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 作息表
 */
public class TimeListResp extends BaseResp2{

    private List<TimeSlot> times;

    public List<TimeSlot> getTimes() {
        return times;
    }

    /**
     * Fields are filled by Gson. Only the time fields declared at the end have setters.
     */
    public static class TimeSlot{

        private Long id;
        private String name;
        private String status;
        private String type;
        /**
         * start and end are read from their own keys and are separate from startTime and endTime
         * below.
         */
        private String start;
        private String end;
        /**
         * Boxed, so a missing section index is null.
         */
        private Long sectionIndex;
        private Long schoolId;
        private String createTime;
        private String modifyTime;

        public String getEnd() {
            return end;
        }

        public String getName() {
            return name;
        }

        public Long getSectionIndex() {
            return sectionIndex;
        }

        public String getStart() {
            return start;
        }
        /**
         * Second time pair with setters, stored apart from start and end.
         */
        private String startTime;
        private String endTime;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
