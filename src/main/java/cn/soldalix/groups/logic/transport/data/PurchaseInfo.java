/*
 * Lists the components and products of a purchase as contract product entries, with the purchase
 * date as text.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PurchaseInfo {

    public List<Contract.ContractProduct> components;
    public List<Contract.ContractProduct> products;
    public String purchaseDate;
}
