/*
 * Holds a price id and two public strings. children is a public field that also has accessors, so
 * both routes reach the same value.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PriceAuthorization {
    public String children;
    public String messageGroupNumber;
    private String priceId;

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }
}
