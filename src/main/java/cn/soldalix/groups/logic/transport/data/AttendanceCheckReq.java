/*
 * Request for an attendance check. It carries who is checking in, the group, the location text and
 * the punch address, plus a nested studentCheck block with the attendance and period types and
 * free-form datas. It extends BaseResp2, so its inherited fields go into the same JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AttendanceCheckReq extends BaseResp2{

    public String childMethod;
    /**
     * Serialised as workAttendanceCheck, which contains studentCheck.
     */
    public WorkAttendance workAttendanceCheck;
    public String method;
    public String name;
    public Long userId;
    public String groupId;
    public String latitude;
    public String longitude;
    public String punchAddress;

    public static class WorkAttendance{

        public StudentCheck studentCheck;
    }

    public static class StudentCheck{

        public String attendanceType;
        public String periodType;
        /**
         * Element type is Object, so Gson writes each entry by its runtime class.
         */
        public List<Object> datas;
    }
}
