/*
 * Carries a client's id and name, an old and a new delivery address, a product list and a list of
 * reasons, each reason an id with a name; every field is public and mapped directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ClientOrder {
    public static class ReasonItem  {
        public Long id;
        public String name;
    }

    // 客户ID
    public Long clientId;

    // 客户名字
    public String clientName;

    // 新的收货地址
    public DeliveryOrderResp.DeliveryAddress newAddress;

    // 老的收货地址
    public DeliveryOrderResp.DeliveryAddress oldAddress;

    /**
     * 商品列表
     */
    public List<Contract.ContractProduct> products;
    /**
     * 原因列表
     */
    public List<ReasonItem> reasons;
}
