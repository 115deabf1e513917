/*
 * Wraps an attendance-calendar detail response, where the data object sorts AttendanceRecord
 * entries into separate lists, one per kind of calendar entry.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 考勤日历详情返回值
 */
public class CalendarResp extends BaseResponse {

    public CalendarData data;

    /**
     * Nested payload object; any list left unset stays null, so readers check before iterating.
     */
    public static class CalendarData {
        public List<AttendanceRecord> agileCalendarDetailAbsent;
        public List<AttendanceRecord> agileCalendarDetailCal;
        public List<AttendanceRecord> agileCalendarDetailCard;
        public List<AttendanceRecord> agileCalendarDetailEarly;
        public List<AttendanceRecord> agileCalendarDetailLate;
        public List<AttendanceRecord> agileCalendarDetailLeave;
        public List<AttendanceRecord> agileCalendarDetailOT;
        public List<AttendanceRecord> agileCalendarDetailSignCard;

    }
}
