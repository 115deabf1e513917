/*
 * Models shop data exchanged as JSON: one response can carry cart records with a cart count,
 * orders, goods, delivery addresses, a ts value and an increment. parseJson and toJsonString
 * convert through the shared Gson from JsonUtils, and both print the stack trace and return null
 * instead of throwing. Nested types make up the payload: CouponItem entries carry CategoryNode
 * styles and categories, each node holding GoodsCategory children; CartRecord rows carry
 * StyleOption choices; GoodsOrder2 orders hold CartGoods lines with CartStyle entries. Setters on
 * the address, cart and order types let the same classes be filled in code and serialized back
 * out.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * 商城数据
 *
 */

public class ShopDataResp extends BaseResp2 {
    /**
     * A boxed Long that stays null when the response has no such key.
     */
    private Long ts;
    private Integer cartCount;
    private List<CartRecord> cartRecords;
    /**
     * Each order carries its own lines as CartGoods, so goods come out of orders, not out of
     * cartRecords.
     */
    private List<GoodsOrder2> orders;
    /**
     * Read through both getGoods and getGoodsList, which return the same list object, so a change
     * made through one is seen through the other.
     */
    private List<CouponItem> goods;
    private List<DeliveryAddress> addresses;

    /**
     * An Integer, so null marks a missing key rather than 0.
     */
    private Integer increment;

    public List<DeliveryAddress> getAddresses() {
        return addresses;
    }

    public Integer getCartCount() {
        return cartCount;
    }

    public List<CartRecord> getCartRecords() {
        return cartRecords;
    }

    public List<CouponItem> getGoods() {
        return goods;
    }

    public Integer getIncrement() {
        return increment;
    }

    public List<GoodsOrder2> getOrders() {
        return orders;
    }

    public Long getTs() {
        return ts;
    }

    /**
     * 转json字符串
     *
     * @return json字符串
     */
    public String toJsonString() {
        // Any exception from Gson is swallowed here: the trace is printed and the method falls
        // through to return null.
        try {
            Gson gson = JsonUtils.getGson();
            return gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only addresses, cart records and orders have setters, so a response built in code can carry
     * just those three lists; the other fields have no setter here.
     */
    public void setAddresses(List<DeliveryAddress> addresses) {
        this.addresses = addresses;
    }

    public void setCartRecords(List<CartRecord> cartRecords) {
        this.cartRecords = cartRecords;
    }

    public void setOrders(List<GoodsOrder2> orders) {
        this.orders = orders;
    }

    /**
     * 解析json字符串
     *
     * @param jsonStr json字符串
     * @return {@link ShopDataResp }
     */
    public static ShopDataResp parseJson(String jsonStr) {
        // Returns null both when jsonStr is malformed, after printing the trace, and when jsonStr
        // is null, since Gson returns null for null input.
        try {
            Gson gson = JsonUtils.getGson();
            return gson.fromJson(jsonStr, ShopDataResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One goods entry; threshold and participantNumber are Integers and price a Double, so each
     * reads as null rather than 0 when its key is missing.
     */
    public static class CouponItem {
        private String logo;
        private String status;
        private String categoryId;
        private String description;
        private String name;
        private String type;
        private String modifyTime;
        private String url;
        private Long id;
        private Integer threshold;
        private Double price;
        private String expireTime;
        /**
         * styles and categories both hold CategoryNode trees under separate keys; neither getter
         * falls back to the other.
         */
        private List<CategoryNode> styles;
        private Integer participantNumber;
        private String createTime;
        private String categoryName;
        public String toJsonString() {
            // Serializes this item alone; on failure it prints the trace and returns null.
            try {
                Gson gson = JsonUtils.getGson();
                return gson.toJson(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 解析json字符串
         *
         * @param jsonStr json字符串
         * @return {@link CouponItem }
         */
        public static CouponItem parseJson(String jsonStr) {
            // Parses one item from its own JSON object; a malformed string gives null after the
            // trace is printed.
            try {
                Gson gson = JsonUtils.getGson();
                return gson.fromJson(jsonStr, CouponItem.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getDescription() {
            return description;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getLogo() {
            return logo;
        }

        public String getName() {
            return name;
        }

        public Integer getParticipantNumber() {
            return participantNumber;
        }

        public Double getPrice() {
            return price;
        }

        public List<CategoryNode> getStyles() {
            return styles;
        }

        public Integer getThreshold() {
            return threshold;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
        /**
         * goodsId and goodsName sit beside id and name as separate keys; code that reads one pair
         * sees null if the payload only filled the other.
         */
        private Long goodsId;
        private String goodsName;
        private List<ShopDataResp.CategoryNode> categories;

        public Long getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public List<ShopDataResp.CategoryNode> getCategories() {
            return categories;
        }

        public void setCategories(List<ShopDataResp.CategoryNode> categories) {
            this.categories = categories;
        }
    }

    /**
     * Lower level of the category tree held in CategoryNode.childs; parentId and categoryId are
     * plain values that the code here does not look up.
     */
    public static class GoodsCategory {
        private Long id;
        private String name;
        private String status;
        private String sort;
        private Integer msgCount;
        private String type;
        private String modifyTime;
        private String createTime;
        private Long parentId;
        public Long getParentId() {
            return parentId;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
        private Long categoryId;

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }
    }

    /**
     * Upper level of a two-level tree: childs holds GoodsCategory entries, which have no list of
     * their own, so the nesting stops there.
     */
    public static class CategoryNode {
        private Long id;
        private String name;
        private String status;
        private String sort;
        private Integer msgCount;
        private String type;
        private Long parentId;
        /**
         * Null when the key is missing, so callers check it before iterating.
         */
        private List<GoodsCategory> childs;

        public List<GoodsCategory> getChilds() {
            return childs;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * An address that is both parsed and built in code: every field has a setter, and every field
     * but userId has a getter.
     */
    public static class DeliveryAddress {
        private Long areaId;
        private Long id;
        private String mobile;
        private String receiver;
        private Long userId;
        private String address;
        private String area;

        public void setAreaId(Long areaId) {
            this.areaId = areaId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getAddress() {
            return address;
        }

        public String getArea() {
            return area;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public Long getAreaId() {
            return areaId;
        }
    }

    /**
     * A cart row with two price fields, goodsPrice and price, and two StyleOption lists, styles
     * and styleOptions; each maps to its own key, so setting one leaves the other untouched.
     */
    public static class CartRecord {
        private String goodsLogo;
        private String goodsStatus;
        private Long goodsId;
        /**
         * An Integer quantity that is null, not 0, when the key is missing, so unboxing it without
         * a check throws NullPointerException.
         */
        private Integer count;
        private Long id;
        private String goodsName;
        private String status;
        private Double goodsPrice;
        private Long userId;
        private List<StyleOption> styles;

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public Double getGoodsPrice() {
            return goodsPrice;
        }

        public String getGoodsStatus() {
            return goodsStatus;
        }

        public Long getId() {
            return id;
        }

        public List<StyleOption> getStyles() {
            return styles;
        }

        public Integer getCount() {
            return count;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Long getGoodsId() {
            return goodsId;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public void setStyles(List<StyleOption> styles) {
            this.styles = styles;
        }

        public void setGoodsPrice(Double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }
        private Long shopId;
        private Double price;
        private List<StyleOption> styleOptions;

        public Long getShopId() {
            return shopId;
        }

        public void setShopId(Long shopId) {
            this.shopId = shopId;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public List<StyleOption> getStyleOptions() {
            return styleOptions;
        }

        public void setStyleOptions(List<StyleOption> styleOptions) {
            this.styleOptions = styleOptions;
        }
    }


    /**
     * A style choice with two id and name pairs, styleId with styleName and id with name; a value
     * set through setStyleId is not visible through getId.
     */
    public static class StyleOption {
        private String styleName;
        private Long styleId;

        public Long getStyleId() {
            return styleId;
        }

        public String getStyleName() {
            return styleName;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }
        private Long id;
        private String name;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * An order whose amount is a Double total and whose lines are CartGoods entries; productId has
     * no accessor, and logo, body, subject, deliveryNo, payMethod and createTime have getters but
     * no setters.
     */
    public static class GoodsOrder2 {
        private String logo;
        private String createTime;
        private String payMethod;
        private Long productId;
        private Long userId;
        private String mobile;
        private String receiver;
        private String status;
        private String modifyTime;
        private Double amount;
        private String deliveryNo;
        private String body;
        private String subject;
        private String address;
        private Long id;
        private List<CartGoods> orderGoods;

        public String getAddress() {
            return address;
        }

        public Double getAmount() {
            return amount;
        }

        public String getBody() {
            return body;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDeliveryNo() {
            return deliveryNo;
        }

        public Long getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getMobile() {
            return mobile;
        }

        public List<CartGoods> getOrderGoods() {
            return orderGoods;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getReceiver() {
            return receiver;
        }

        public String getStatus() {
            return status;
        }

        public String getSubject() {
            return subject;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setReceiver(String receiver) {
            this.receiver = receiver;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setOrderGoods(List<CartGoods> orderGoods) {
            this.orderGoods = orderGoods;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }

    /**
     * One order line with goods id, name, logo, price, count and CartStyle entries; id, orderId,
     * modifyTime and createTime have neither getter nor setter, and cartRecordId has a setter
     * only.
     */
    public static class CartGoods {
        private Double goodsPrice;
        private String goodsLogo;
        private String modifyTime;
        private Long goodsId;
        private String goodsName;
        private Long id;
        private Integer count;
        private Long orderId;
        private List<CartStyle> styles;
        private String createTime;
        private Long cartRecordId;

        public Integer getCount() {
            return count;
        }

        public Long getGoodsId() {
            return goodsId;
        }

        public String getGoodsLogo() {
            return goodsLogo;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public Double getGoodsPrice() {
            return goodsPrice;
        }

        public List<CartStyle> getStyles() {
            return styles;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setGoodsId(Long goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsLogo(String goodsLogo) {
            this.goodsLogo = goodsLogo;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setGoodsPrice(Double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setStyles(List<CartStyle> styles) {
            this.styles = styles;
        }

        public void setCartRecordId(Long cartRecordId) {
            this.cartRecordId = cartRecordId;
        }
    }

    /**
     * A style attached to an order line; only styleId and styleName have accessors, and the other
     * fields keep whatever Gson set.
     */
    public static class CartStyle {
        private String type;
        private Long id;
        private Long relationId;
        private String createTime;
        private Long goodsId;
        private Long styleId;
        private String modifyTime;
        private String styleName;
        public Long getStyleId() {
            return styleId;
        }

        public String getStyleName() {
            return styleName;
        }

        public void setStyleId(Long styleId) {
            this.styleId = styleId;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }
    }

    /** The goods types page's name for {@link #getGoods()}. */
    public List<ShopDataResp.CouponItem> getGoodsList() {
        return goods;
    }
}
