/*
 * Models a group-purchase push: one GroupPurchaseInfo with counts, times, status and a list of
 * GoodsItem entries. Only the goods list and a few goods fields can be read, and each goods item
 * can serialize itself to JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class GroupPurchasePush extends BaseResponse {
    private GroupPurchaseInfo groupPurchasePush;

    public GroupPurchaseInfo getGroupPurchasePush() {
        return groupPurchasePush;
    }

    /**
     * Apart from getGoods, none of the purchase fields, such as content, the counts, the times or
     * status, has an accessor here.
     */
    public static class GroupPurchaseInfo {

        private int id;
        private String content;
        private int goodsCount;
        private int cartRecordCount;
        private int schoolCount;
        private String createTime;
        private String modifyTime;
        private String status;
        private List<GoodsItem> goods;

        public List<GoodsItem> getGoods() {
            return goods;
        }

        /**
         * One item on offer with price, threshold, participant count, expiry and category; only
         * id, logo, name, price, threshold and type have getters.
         */
        public static class GoodsItem {

            private int id;
            private String name;
            private String logo;
            private double price;
            private int threshold;
            private String type;
            private String expireTime;
            private int participantNumber;
            private String status;
            private String description;
            private int categoryId;
            private String categoryName;
            private String createTime;
            private String modifyTime;


            public int getId() {
                return id;
            }

            public String getLogo() {
                return logo;
            }

            public String getName() {
                return name;
            }

            public double getPrice() {
                return price;
            }

            public int getThreshold() {
                return threshold;
            }

            public String getType() {
                return type;
            }

            /**
             * Serializes only this goods item, not its parent purchase, and returns null after
             * printing the stack trace if serialization throws.
             */
            public String toJson() {

                try {
                    return JsonUtils.getGson().toJson(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }
}
