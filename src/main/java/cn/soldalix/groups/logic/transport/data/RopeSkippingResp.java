/*
 * Lists rope skipping sessions with jump count, calories, speed, device MAC address and creation
 * date; apart from the boxed id, the numbers are ints that default to zero.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RopeSkippingResp extends BaseResponse {

    public static class RopeSkippingHistory {
        public Long id;
        public int jumpCount;
        public int calorie;
        public int speed;
        public int userId;
        public String macAddress;
        public int schoolId;
        public String createDate;
    }

    public List<RopeSkippingHistory> ropeSkippingHistories;
}
