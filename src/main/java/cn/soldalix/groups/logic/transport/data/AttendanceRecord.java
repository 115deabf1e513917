/*
 * Holds one attendance record row from the server: the shift, its times and punch time, and flags
 * for absence, lateness, early leave, leave and overtime. Only date, punchTime, shiftName and the
 * absence, early and late flags have getters in this class.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Description:
 * 从服务器获取考勤记录列表
 */
public class AttendanceRecord {
    private String date;
    private String startTime;//班次上班时间
    private String shiftCode;
    private String shiftName;
    private String shiftStartTime;//当前用户考勤时间
    private String hours;
    /**
     * Primitive boolean flags read false when unset, so a record missing them looks like a normal
     * one.
     */
    private boolean isAbsenteeism;
    private String endTime;//班次下班时间
    private String mark;
    private String absentType;
    private String earlyType;
    private String punchTime;//班次上班打卡时间
    private String lateType;
    private String leaveType;
    private boolean isEarly;
    private boolean isLate;
    private String shiftHours;
    private boolean isLeave;
    private boolean isOT;
    private String shiftEndTime;//班次下班打卡时间

    public String getDate() {
        return date;
    }

    public String getPunchTime() {
        return punchTime;
    }

    public String getShiftName() {
        return shiftName;
    }

    public boolean isAbsenteeism() {
        return isAbsenteeism;
    }

    public boolean isEarly() {
        return isEarly;
    }

    public boolean isLate() {
        return isLate;
    }

}
