/*
 * Reply holding a terminal's id and type and its punch card records, each a set of public strings
 * with date and time kept as text.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PunchCardResp extends BaseResponse{
    public String terminalId;
    public String terminalType;
    public List<PunchCard> cards;

    public static class PunchCard{
        public String schoolId;
        public String userId;
        public String date;
        public String time;
        public String punchType;

    }
}
