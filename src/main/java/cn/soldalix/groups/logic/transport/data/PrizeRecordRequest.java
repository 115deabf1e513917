/*
 * Request that extends RecordList with one nested PrizeRecord naming a group, a user and a prize.
 */
package cn.soldalix.groups.logic.transport.data;

public class PrizeRecordRequest extends RecordList {
    private PrizeRecord record;

    public void setRecord(PrizeRecord record) {
        this.record = record;
    }

    public static class PrizeRecord {
        private String groupId;
        private String userId;
        /**
         * A primitive long, so a record whose setPrizeId is never called carries 0.
         */
        private long prizeId;

        public void setPrizeId(long prizeId) {
            this.prizeId = prizeId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
