/*
 * Response holding a list of typed value items with start and end times; each ExtraItem can
 * round-trip to JSON through the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ExtraDataResp extends BaseResp2 {
    private List<ExtraItem> datas;

    public List<ExtraItem> getDatas() {
        return datas;
    }

    public static class ExtraItem {
        private String type;
        private String value;
        private String startTime;
        private String endTime;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * On any exception the stack trace is printed and null is returned, so callers must handle
         * null.
         */
        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Same contract as toJson: null on a parse failure, and Gson also yields null for null
         * input.
         */
        public static ExtraItem fromJson(String value) {
            try {
                return JsonUtils.getGson().fromJson(value, ExtraItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }
}
