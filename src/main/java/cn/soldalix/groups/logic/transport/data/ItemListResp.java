/*
 * Holds a list of item entries and one settings object. The entries convert to and from JSON
 * through the shared Gson from JsonUtils.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class ItemListResp extends BaseResp2 {
    public List<ItemEntry> datas;
    public ItemSetting setting;

    public static final class ItemEntry {
        public String id;
        public String name;
        public String title;
        public String amount;
        public String value;
        public String userId;
        public String avatar;

        public String toJson() {
            // Exceptions from Gson are not caught here and reach the caller.
            return JsonUtils.getGson().toJson(this);
        }

        public static ItemEntry parseJson(String jsonString) {
            // Returns null before Gson is called when StringUtils.isEmpty judges the input empty;
            // malformed JSON still throws from fromJson.
            if (StringUtils.isEmpty(jsonString)) {
                return null;
            }

            return JsonUtils.getGson().fromJson(jsonString, ItemEntry.class);
        }
    }

    public static final class ItemSetting {
        public String id;
        public String interestRate; // 存储年利率
        public Integer maximumDeposit; // 可存储最大金额限制
        public String allowDecimal;  // 是否小数
    }
}
