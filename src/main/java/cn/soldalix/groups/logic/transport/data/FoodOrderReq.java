/*
 * Request for food orders. It carries a school id, a user id and a list of FoodOrder lines, each
 * with a food id and a count, all set through setters before serialisation.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class FoodOrderReq {
    private String schoolId;
    private String userId;

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrders(List<FoodOrder> orders) {
        this.orders = orders;
    }

    /**
     * Declared after the setters, but Gson still serialises it by field name.
     */
    private List<FoodOrder> orders;

    public static class FoodOrder {
        private Long foodId;
        /**
         * The count is a String, so the JSON carries it as quoted text, such as "2", not as a
         * number.
         */
        private String count;

        public void setFoodId(Long foodId) {
            this.foodId = foodId;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
