/*
 * Holds a titled, typed list of categories, each with its name and wiped amount.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class WipeStatsResp extends BaseResp2 {
    private List<WipeCategory> pools;
    private String title;
    private String type;

    public List<WipeCategory> getPools() {
        return pools;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public static class WipeCategory {
        /**
         * categoryId has no getter here; only the name and the amount are read.
         */
        private Long categoryId;
        private String categoryName;
        /**
         * wipedAmount is a nullable Double, so callers must check for null before unboxing.
         */
        private Double wipedAmount;

        public String getCategoryName() {
            return categoryName;
        }

        public Double getWipedAmount() {
            return wipedAmount;
        }
    }
}
