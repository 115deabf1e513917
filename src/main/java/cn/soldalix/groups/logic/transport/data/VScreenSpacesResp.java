/*
 * Response describing screens either one at a time through screen or grouped under categories
 * through categoryScreens, where each CategoryScreens pairs one Category with its Screen list. The
 * classes only hold values; no method here links a Screen to its Category or checks that the two
 * shapes agree. Ids mix types: Category.id and Screen.id are Long while Screen.categoryId is a
 * String, so matching a screen to its category needs a conversion, for example Long 12 against
 * "12".
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class VScreenSpacesResp extends BaseResponse {
    /**
     * Single public screen, filled apart from categoryScreens.
     */
    public VScreenSpacesResp.Screen screen;
    /**
     * Null until set; each entry holds one category and the screens under it.
     */
    private List<VScreenSpacesResp.CategoryScreens> categoryScreens;

    public List<VScreenSpacesResp.CategoryScreens> getCategoryScreens() {
        return categoryScreens;
    }

    public void setCategoryScreens(List<VScreenSpacesResp.CategoryScreens> categoryScreens) {
        this.categoryScreens = categoryScreens;
    }

    /**
     * A category of screens. Only this class among the three declares Serializable, so it alone
     * can go through Java serialisation, for example into an Android Bundle.
     */
    public static class Category implements java.io.Serializable {
        private Long id;
        private String logo;
        private String name;
        private Long schoolId;
        private String groupId;
        /**
         * Text, not a nested list; any child structure in it is not parsed here.
         */
        private String children;
        private String content;
        /**
         * Kept as a String, so numeric comparison needs parsing first.
         */
        private String score;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getChildren() {
            return children;
        }

        public void setChildren(String children) {
            this.children = children;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }
    }

    /**
     * Pairs one category with its screens; nothing checks that each screen's categoryId matches
     * category.id.
     */
    public static class CategoryScreens {
        private VScreenSpacesResp.Category category;
        private List<VScreenSpacesResp.Screen> screens;

        public VScreenSpacesResp.Category getCategory() {
            return category;
        }

        public void setCategory(VScreenSpacesResp.Category category) {
            this.category = category;
        }

        public List<VScreenSpacesResp.Screen> getScreens() {
            return screens;
        }

        public void setScreens(List<VScreenSpacesResp.Screen> screens) {
            this.screens = screens;
        }
    }

    /**
     * One screen with its serial number and places; every field is boxed or a String and may be
     * null.
     */
    public static class Screen {
        private Long id;
        private String serialNumber;
        /**
         * A String, unlike Category.id, which is a Long.
         */
        private String categoryId;
        private String categoryName;
        /**
         * Placed name and id, beside residentPlaceName, which is held separately and not derived
         * from them.
         */
        private String placeName;
        private Long placeId;
        /**
         * Free text that is not parsed here.
         */
        private String extension;
        private String residentPlaceName;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public Long getPlaceId() {
            return placeId;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public String getResidentPlaceName() {
            return residentPlaceName;
        }

        public void setResidentPlaceName(String residentPlaceName) {
            this.residentPlaceName = residentPlaceName;
        }
    }
}
