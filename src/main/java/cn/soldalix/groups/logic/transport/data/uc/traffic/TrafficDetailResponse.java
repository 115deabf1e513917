/*
 * Response for one traffic entry, pairing a person's record (trafficPerson) with the publish it
 * belongs to (trafficPublish) inside TrafficDetailData. Both nested types are read-only holders:
 * they have getters for some of their fields and no setters, so values can only arrive by direct
 * field writes. Reference getters return null for any field never written, while int getters
 * return 0.
 */
package cn.soldalix.groups.logic.transport.data.uc.traffic;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

public class TrafficDetailResponse extends BaseResponse {

    /**
     * Groups the two parts of the detail; either reference may be null if it was never written.
     */
    public static class TrafficDetailData {
        private TrafficRecordDetail trafficPerson;
        private TrafficPublishDetail trafficPublish;

        public TrafficRecordDetail getTrafficPerson() {
            return trafficPerson;
        }

        public TrafficPublishDetail getTrafficPublish() {
            return trafficPublish;
        }

        /**
         * Time fields are strings, so their format is whatever the writer supplied, and nothing
         * here parses them.
         */
        public static class TrafficPublishDetail {
            private Long id;
            private Long msgId;
            private Long schoolId;
            private String startTime;
            private String endTime;
            /**
             * receiveAmount and total are primitive ints, so an unset value reads as 0 rather than
             * null.
             */
            private int receiveAmount;
            private String address;
            private String publishSetting;
            private String content;
            private int total;
            private String users;
            private String createTime;
            private String modifyTime;

            public String getAddress() {
                return address;
            }

            public String getEndTime() {
                return endTime;
            }

            public String getStartTime() {
                return startTime;
            }
        }

        /**
         * One person's record: bus and stations, receive date, traffic and traffic number, plus
         * ids and the user and group names.
         */
        public static class TrafficRecordDetail {
            private Long id;
            private Long userId;
            private Long schoolId;
            private String groupId;
            private Long publishid;
            private Long parentMsgId;
            private Long msgid;
            private Long busId;
            private String busName;
            private Long arriveStationId;
            private String arriveStationName;
            private Long receiveStationId;
            private String receiveStationName;
            /**
             * state, isReceive and followerNum are ints, so an unset value reads as 0.
             * getIsReceive returns that int unchanged rather than a boolean.
             */
            private int state;
            private int isReceive;
            private int followerNum;
            private String receiveDate;
            private String createTime;
            private String modifyTime;
            private String traffic;
            private String trafficNo;
            private String userName;
            private String groupName;


            public String getArriveStationName() {
                return arriveStationName;
            }

            public String getBusName() {
                return busName;
            }

            public int getFollowerNum() {
                return followerNum;
            }

            public Long getId() {
                return id;
            }

            public int getIsReceive() {
                return isReceive;
            }

            public String getReceiveDate() {
                return receiveDate;
            }

            public int getState() {
                return state;
            }

            public String getTraffic() {
                return traffic;
            }

            public String getTrafficNo() {
                return trafficNo;
            }
        }
    }

    /**
     * getObj returns the stored reference as is. Both it and its two parts can be null, so check
     * them before use.
     */
    private TrafficDetailData obj;

    public TrafficDetailData getObj() {
        return obj;
    }
}
