/*
 * Holds a timestamp ts and a list of name-value items, each with a name, value and type string,
 * all readable but not settable here.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * name-value 数据
 */
public class NameValueList extends BaseResponse {
    private Long ts;
    private List<NameValueItem> datas;

    public List<NameValueItem> getDatas() {
        return datas;
    }

    public Long getTs() {
        return ts;
    }

    /**
     * name-value item
     */
    public class NameValueItem {
        /**
         * NameValueItem is an inner class, so each item belongs to an enclosing NameValueList
         * instance.
         */
        private String name;
        private String value;
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
