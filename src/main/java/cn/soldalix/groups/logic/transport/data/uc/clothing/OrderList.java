/*
 * Response payload of orders, read through getOrderList from obj. Each Order carries one userId
 * and publishId plus its items in orders. Each OrderItem names one clothing piece with its sizeId,
 * name, logo and price and holds a list of OrderSize entries. Each OrderSize gives an id and size
 * text.
 */
package cn.soldalix.groups.logic.transport.data.uc.clothing;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import java.util.List;

import lombok.Getter;

public class OrderList extends BaseResponse {

    private List<Order> obj;

    public List<Order> getOrderList() {
        return obj;
    }

    /**
     * Only orders has a getter; the Order's own ids, status, confirmStatus and selectAble have no
     * accessors here.
     */
    public static class Order {
        private Long id;
        private String status;
        private Long userId;
        private Long msgId;
        private String groupId;
        private Long publishId;
        private Long sizeId;
        @Getter
        private List<OrderItem> orders;
        private String confirmStatus;
        private String selectAble;

        /**
         * status, sizeId and the display fields are readable; userId, publishId, size and groupId
         * are not.
         */
        public static class OrderItem {
            @Getter
            private Long id;
            @Getter
            private Long clothingId;
            @Getter
            private String status;
            private Long userId;
            private Long publishId;
            @Getter
            private Long sizeId;
            private String size;
            private String groupId;
            @Getter
            private String name;
            @Getter
            private String logo;
            @Getter
            private Float price;
            @Getter
            private List<OrderSize> sizes;

            /**
             * Exposes only id and size; clothingId, description and status have no getters.
             */
            public static class OrderSize {
                @Getter
                private Long id;
                private Long clothingId;
                private String description;
                @Getter
                private String size;
                private String status;
            }
        }

    }
}
