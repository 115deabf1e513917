package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * Extends MessageListResp with a list of greeting card entries and one record entry. Each
 * CardOrder has an order number and a display value.
 */
public class GreetingCardResp extends MessageListResp{

    /**
     * 卡片类型
     */
    private List<CardOrder> greetingCards;

    public class CardOrder {
        /**
         * 排序号
         */
        private Long orderId;
        /**
         * 显示值
         */
        private float value;

        public Long getOrderId() {
            return orderId;
        }

        public float getValue() {
            return value;
        }
    }

    /**
     * Public single entry of the same type as the list entries.
     */
    public CardOrder record;

}
