/*
 * Wraps a list of count entries, each a key, a type and a count.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class CountListResp extends BaseResp2 {
    public List<CountItem> datas;

    public List<CountItem> getDatas() {
        return datas;
    }

    public static class CountItem {
        /**
         * count is a primitive int, so it is 0 unless assigned and never null.
         */
        private int count;
        private String key;
        private String type;

        public int getCount() {
            return count;
        }

        public String getKey() {
            return key;
        }

        public String getType() {
            return type;
        }
    }
}
