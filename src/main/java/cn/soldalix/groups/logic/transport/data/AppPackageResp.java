/*
 * Response body carrying a list of purchasable app packages and, optionally, one order. Each
 * AppPackage holds its own AppRelation list, so the data forms a two-level tree: the package, then
 * the apps it bundles. AppOrder is filled in two ways. The response supplies orderNo, which is
 * read back. Callers set the user, school, package and month through its setters, and setOrder
 * attaches a built order. AppPriceItem is a separate price row that exposes count, price, remark
 * and a selection flag.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class AppPackageResp extends BaseResp2 {
    /**
     * Read only through getAppPackages; there is no setter, so it comes from deserialization and
     * stays null when the response omits it.
     */
    private List<AppPackage> appPackages;
    private AppOrder order;

    public List<AppPackage> getAppPackages() {
        return appPackages;
    }

    public AppOrder getOrder() {
        return order;
    }

    public void setOrder(AppOrder order) {
        this.order = order;
    }

    public static class AppPackage {
        private Long id;
        private String name;
        /**
         * The price is kept as text here, unlike AppOrder.price, which is a double.
         */
        private String price;
        private String status;
        private String createTime;
        private String modifyTime;
        private Long schoolId;
        /**
         * Bundled apps, exposed by getAppRelations; null when the payload has none.
         */
        private List<AppRelation> appRelations;

        public List<AppRelation> getAppRelations() {
            return appRelations;
        }

        public Long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public static class AppRelation {
            private Long id;
            private String name;
            private String logo;
            private Long packageId;
            private String appType;
            private String status;
            private String createTime;
            private String modifyTime;

            public String getAppType() {
                return appType;
            }

            public String getLogo() {
                return logo;
            }

            public String getName() {
                return name;
            }
        }
    }

    public static class AppOrder {
        private Long id;
        private String createTime;
        private String modifyTime;
        private Long orderNo;
        private Integer month;
        private Long fromUserId;
        private String status;
        private Long packageId;
        private Long schoolId;
        private Long userId;
        private String apps;
        private String appNames;

        private String packageName;
        private String monthDesc;

        /**
         * A primitive double, so it reads 0.0 when not supplied rather than null; exists is false
         * in the same case.
         */
        private double price;

        private boolean exists;


        public void setFromUserId(Long fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setPackageId(Long packageId) {
            this.packageId = packageId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getOrderNo() {
            return orderNo;
        }

        public void setMonth(Integer month) {
            this.month = month;
        }
    }

    public static class AppPriceItem {
        private String name;
        private String price;
        private Integer count;
        private String remark;
        private Integer isSelect;

        public Integer getCount() {
            return count;
        }

        public Integer getIsSelect() {
            return isSelect;
        }

        public String getPrice() {
            return price;
        }

        public String getRemark() {
            return remark;
        }

    }
}
