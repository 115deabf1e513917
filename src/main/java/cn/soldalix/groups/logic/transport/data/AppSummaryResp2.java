/*
 * Holds application summary data as two lists of SummaryItem: one grouped per application through
 * AppSummary, and one flat list. Gson fills all fields from the response JSON, and the getters
 * hand back the lists as parsed.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppSummaryResp2 extends BaseResp2 {

    /**
     * Each AppSummary wraps its own list of SummaryItem entries, so this field is a list of lists.
     */
    private List<AppSummary> appSummarys;
    /**
     * Flat list of summary entries, separate from the per-application groups above.
     */
    private List<SummaryItem> summarys;

    public List<AppSummary> getAppSummarys() {
        return appSummarys;
    }

    public List<SummaryItem> getSummarys() {
        return summarys;
    }

    /**
     * Non-static inner class with one field, the datas list of SummaryItem for one application.
     */
    public class AppSummary {
        private List<SummaryItem> datas;

        public List<SummaryItem> getDatas() {
            return datas;
        }
    }

    public static class SummaryItem {

        private String type;
        private String name;
        /**
         * Both msgId and count are boxed, so a missing key leaves null and the getters return
         * null, not 0.
         */
        private Long msgId;
        private Integer count;
        private String latestAppName;

        public Integer getCount() {
            return count;
        }

        public String getLatestAppName() {
            return latestAppName;
        }

        public Long getMsgId() {
            return msgId;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

}
