/*
 * Response holding a list of prize records, each read through getters for creation time, logo,
 * name and status.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PrizeRecordList extends BaseResponse {
    private List<PrizeRecord> records;
    public List<PrizeRecord> getRecords() {
        return records;
    }
    /**
     * An inner, non-static class, so code that creates one directly needs an enclosing
     * PrizeRecordList; id has no getter.
     */
    public class PrizeRecord{
        private String createTime;
        private String prizeLogo;
        private String prizeName;
        private String status;
        private Long id;
        public String getCreateTime() {
            return createTime;
        }

        public String getPrizeLogo() {
            return prizeLogo;
        }

        public String getPrizeName() {
            return prizeName;
        }

        public String getStatus() {
            return status;
        }
    }
}
