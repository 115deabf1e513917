/*
 * Holds the delivery address, phone and area of an order as a single express block.
 */
package cn.soldalix.groups.logic.transport.data;

public class ExpressResp {
    public ExpressAddress express;

    /**
     * 订单收货信息
     */
    public static class ExpressAddress{

        public String address;
        public String phone;
        public String area;
    }
}
