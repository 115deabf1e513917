/*
 * Response listing attendance roll types for a group, each with its places, plus a flat list of
 * roll items; every field is public and has no accessors. RollPlace keeps latitude and longitude
 * as strings and limitScope as a primitive int, so a missing scope reads as 0, and RollType's
 * disable is a string, not a boolean.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WorkAttendanceRollList extends BaseResponse {
    public List<RollType> workAttendanceRollTypes;

    public String groupId;

    public List<RollItem> data;


    public static class RollItem {
        public String modifyTime;

        public String name;

        public Long id;

        public String remark;

        public String type;

        public String title;
    }

    public static class RollPlace {
        public Long id;

        public String createTime;

        public String addr;

        public String groupId;

        public String latitude;

        public String longitude;

        public int limitScope;

        public String name;

        public String childType;

        public String type;

        public Long schoolId;
    }

    public static class RollType {
        public String name;

        public String disable;

        public String groupId;

        public String type;

        public List<RollPlace> typeList;
    }
}
