/*
 * Response model for meal cookbooks. It holds a table with order flags and titles, a list of
 * cookbook entries with prices and counts, and order permission fields. FoodItem can be parsed on
 * its own from a JSON string, and CookbookLimit holds per-person ordering counters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class CookbookResp extends BaseResponse {

    private CookbookTable table;

    private List<Cookbook> cookbooks ;


    public static class FoodItem
    {
        private Float totalPrice;
        private String name;
        private Long id;
        private List<Object> foods;
        private String parentName;

        public Long getId() {
            return id;
        }

        /**
         * Parses with the shared Gson instance; for malformed input it prints the stack trace and
         * returns null.
         */
        public static FoodItem fromJson(String json)
        {
            try {
                return JsonUtils.getGson().fromJson(json, FoodItem.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Public fields with primitive types, so missing values read as 0 or 0.0 rather than null;
     * localCount and count are held separately.
     */
    public static class Cookbook
    {
        public long mealTimeld;
        public String name;
        public int localCount;
        public long id;
        public String weekDate;
        public int count;
        public float totalPrice;
    }

    public static class CookbookTable
    {
        private Integer isAllowOrder;
        private Integer isManager;

        private List<Object> foods;
        private List<Object> cookbooks;
        private List<String> tableTitle;

    }

    /**
     * Plain counters with no logic tying them together; any relation between totalCount, payCount
     * and restCount is left to the code that uses them.
     */
    public static class CookbookLimit
    {
        public int totalCount;
        public int limitPerPerson;
        public int payCount;
        public int restCount;
    }

    public List<Cookbook> getCookbooks() {
        return cookbooks;
    }

    /**
     * Package-private Integer flags; only isAllowOrder and orderLimit have getters, so isAllowPay
     * can only be read from within the package.
     */
    Integer isAllowOrder;

    Integer isAllowPay;

    Integer orderLimit;

    public Integer getIsAllowOrder() {
        return isAllowOrder;
    }

    public Integer getOrderLimit() {
        return orderLimit;
    }

    public String infoMessage;
    private Integer bookable;
    private Integer group;

    public Integer getBookable() {
        return bookable;
    }

    public void setBookable(Integer bookable) {
        this.bookable = bookable;
    }

    public Integer getGroup() {
        return group;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }
}
