/*
 * Response for IoT devices and their styles: a list of styles, a list of categories, and a single
 * style typed as VIotRequestBody.VIotStyle, which extends the VIotStyle declared here. A VIot is a
 * serializable device entry with a category, serial number, name, open and parent flags, place,
 * school and status, an optional air-conditioning setting, and a child list of devices of the same
 * type. A VIotCategory groups devices under a name, an extension and an id, and a VIotStyle names
 * a style and lists its related devices.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VIotsResp extends BaseResponse {
    private List<VIotsResp.VIotStyle> viotStyles;
    private List<VIotsResp.VIotCategory> categorys;
    /**
     * Typed as the subclass from VIotRequestBody, which adds no members, so it holds the same data
     * as an entry of viotStyles but is a distinct type. A plain VIotsResp.VIotStyle cannot be
     * assigned here, and casting one to the subclass fails at runtime.
     */
    private VIotRequestBody.VIotStyle viotStyle;

    public List<VIotsResp.VIotStyle> getViotStyles() {
        return viotStyles;
    }

    public void setViotStyles(List<VIotsResp.VIotStyle> viotStyles) {
        this.viotStyles = viotStyles;
    }

    public List<VIotsResp.VIotCategory> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<VIotsResp.VIotCategory> categorys) {
        this.categorys = categorys;
    }

    public VIotRequestBody.VIotStyle getViotStyle() {
        return viotStyle;
    }

    public void setViotStyle(VIotRequestBody.VIotStyle viotStyle) {
        this.viotStyle = viotStyle;
    }

    /**
     * Serializable, and so is its nested air-conditioning set, so a device serializes with its
     * children as long as the child list is a serializable List implementation.
     */
    public static class VIot implements java.io.Serializable {
        /**
         * Holds the model, temperature and swing-wind settings as raw strings; the temperature is
         * never parsed to a number here.
         */
        public static class VIotAirConditioningSet implements java.io.Serializable {
            public String model;
            public String temperature;
            public String swingWind;
        }

        private String categoryType;
        private Long categoryId;
        private String serialNumber;
        private String name;
        /**
         * isParent and isopen are Strings rather than booleans, so checks on them compare text
         * instead of testing a flag.
         */
        private String isParent;
        private String isopen;
        /**
         * Child devices of the same type, so a device may head a nested tree; this list is public
         * while most other fields use accessors.
         */
        public List<VIotsResp.VIot> viots;
        /**
         * Gson matches the JSON key to this field name exactly as written, so renaming the field
         * changes which key it reads.
         */
        public VIotsResp.VIot.VIotAirConditioningSet viotAirCoditioningSet;
        private String placeId;
        public String timingCloseHour;
        public String closeTime;
        private String id;
        private String schoolId;
        private String status;

        public String getCategoryType() {
            return categoryType;
        }

        public void setCategoryType(String categoryType) {
            this.categoryType = categoryType;
        }

        public Long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsParent() {
            return isParent;
        }

        public void setIsParent(String isParent) {
            this.isParent = isParent;
        }

        public String getIsopen() {
            return isopen;
        }

        public void setIsopen(String isopen) {
            this.isopen = isopen;
        }

        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    public static class VIotCategory {
        private List<VIotsResp.VIot> viots;
        private String name4;
        private String extension2;
        /**
         * Boxed Long, so it is null when the JSON omits it.
         */
        private Long id2;

        public List<VIotsResp.VIot> getViots() {
            return viots;
        }

        public void setViots(List<VIotsResp.VIot> viots) {
            this.viots = viots;
        }

        public String getName4() {
            return name4;
        }

        public void setName4(String name4) {
            this.name4 = name4;
        }

        public String getExtension2() {
            return extension2;
        }

        public void setExtension2(String extension2) {
            this.extension2 = extension2;
        }

        public Long getId2() {
            return id2;
        }

        public void setId2(Long id2) {
            this.id2 = id2;
        }
    }

    public static class VIotStyle implements java.io.Serializable {
        /**
         * Boxed Boolean, so it has three states: true, false, or null when the JSON omits it;
         * unboxing a null throws.
         */
        public Boolean isAddItem;
        private String styleName;
        private String id;
        private String status;
        /**
         * Devices related to this style, public and without accessors, and null when the JSON
         * omits them.
         */
        public List<VIotsResp.VIot> relations;
        private Long schoolId;

        public String getStyleName() {
            return styleName;
        }

        public void setStyleName(String styleName) {
            this.styleName = styleName;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }
    }
}
