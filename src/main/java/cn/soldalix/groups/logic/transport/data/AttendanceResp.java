/*
 * Reports one group's attendance for a date as int counts: attendance, absence, unknown, sick
 * leave and casual leave; any count not set reads as zero.
 */
package cn.soldalix.groups.logic.transport.data;

public class AttendanceResp extends BaseResponse {
    public static class AttendanceData {
        public int attendance;

        public int absence;

        public int unknown;

        public int sickLeave;

        public int casualLeave;
    }

    public String groupId;

    public String date;

    public String sdate;

    public String title;

    public AttendanceData contentData;
}
