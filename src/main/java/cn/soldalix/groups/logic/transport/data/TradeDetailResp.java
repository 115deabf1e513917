/*
 * Paged trade history grouped by month: each TradeMonth holds its records, and pageNum carries the
 * page.
 */
package cn.soldalix.groups.logic.transport.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TradeDetailResp extends BaseResp2 {
    public List<TradeMonth> details;
    public Integer pageNum;

    public static class TradeMonth {
        public String month;
        public List<TradeRecord> records;

        public static class TradeRecord implements MultiItemEntity {
            public String tradeTime;
            public String remark;
            public String amount;
            public String balance;
            public String card;

            public Integer itemType;
            /**
             * The adapter library's MultiItemEntity uses this value to pick a row type; a missing
             * itemType becomes 0.
             */
            @Override
            public int getItemType() {
                return itemType == null? 0 : itemType;
            }
        }
    }
}
