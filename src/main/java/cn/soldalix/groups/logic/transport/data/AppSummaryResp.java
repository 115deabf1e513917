/*
 * Carries app summaries, each with a name, category, background colour and total, plus title and
 * value pairs that make up its summary rows, all as public fields.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppSummaryResp extends BaseResponse {
    public static class AppSummary {
        public Long id;
        public String type;
        public String name;
        public String groupId;
        public String appCategory;
        public String backGroundColor;
        public Integer total;

        public List<SummaryItem> summarys;

        public static class SummaryItem {
            public String title;
            public String value;
        }
    }

    public List<AppSummary> appSummarys;
}
