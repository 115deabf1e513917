/*
 * Carries the application details returned when an app is looked up by id, extending BaseResp2
 * with one nested AppInfo2. Gson fills the private fields by reflection, so fields without getters
 * are still populated from JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 通过 Id 获取应用信息
 *
 */

public class AppResp extends BaseResp2 {
    private AppInfo2 app;

    public AppInfo2 getApp() {
        return app;
    }

    public static class AppInfo2 {
        private int id;
        private String name;
        private String logo;
        private String appType;
        private String viewType;
        private String jumpType;
        /**
         * Boxed so that an absent key stays null rather than 0. Callers must handle null before
         * unboxing.
         */
        private Integer isOpen;//是否设置主类目
        /**
         * Reuses CategoryResp's Category type, so these entries parse the same way as entries in
         * that response.
         */
        private List<CategoryResp.Category> categories;
        private String status;
        private String startDate;
        private String endDate;
        private String remark;
        private String description;
        private String chargeType;

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public String getDescription() {
            return description;
        }

        public Integer getIsOpen() {
            return isOpen;
        }
    }

}
