/*
 * Carries a screen device's data: access token, QR code, user, device, categories, places and a
 * record. The response and its ScreenDevice each convert to and from JSON through the shared Gson
 * from JsonUtils. Each of those conversions catches exceptions, prints them and returns null.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ScreenResp extends BaseResp2 {
    /**
     * toJson writes every field, the access token included, so the resulting string carries it.
     */
    public String accessToken;
    public String qrcode;
    public LoginResp.UserInfo user;
    public ScreenDevice screen;
    public List<CategoryResp.Category> categories;
    public List<PlaceItem> places;
    public RecordInfo record;

    public String getAccessToken() {
        return this.accessToken;
    }

    public List<CategoryResp.Category> getCategories() {
        return this.categories;
    }

    public List<PlaceItem> getPlaces() {
        return this.places;
    }

    public String getQrcode() {
        return this.qrcode;
    }

    public RecordInfo getRecord() {
        return this.record;
    }

    public ScreenDevice getScreen() {
        return this.screen;
    }

    public LoginResp.UserInfo getUser() {
        return this.user;
    }

    /**
     * Serializes the nested user, device, category, place and record objects as well.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * screen is the only field with a setter here; the other public fields can still be assigned
     * directly.
     */
    public void setScreen(ScreenDevice screen) {
        this.screen = screen;
    }

    public static ScreenResp parseJson(String jsonString) {
        try {
            return JsonUtils.getGson().fromJson(jsonString, ScreenResp.class);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    public static class PlaceItem {
        private Long id;
        /**
         * schoolId, floorName and num have no getters here.
         */
        private Long schoolId;
        private String floorName;
        private Integer num;
        private String typeName;
        private String groupName;
        private String name;

        /**
         * setName is the one mutator on PlaceItem, so a place's name can be replaced in place.
         */
        public void setName(String name) {
            this.name = name;
        }

        public Long getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getTypeName() {
            return this.typeName;
        }

        public String getGroupName() {
            return this.groupName;
        }
    }
    /**
     * RecordInfo is read-only in this class: four string fields, each with a getter only.
     */
    public static class RecordInfo {
        private String message;
        private String title;
        private String userAvatar;
        private String userName;

        public String getMessage() {
            return this.message;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUserAvatar() {
            return this.userAvatar;
        }

        public String getUserName() {
            return this.userName;
        }
}
    public static class ScreenDevice {
        private String serialNumber;
        /**
         * placeId, schoolId and categoryId are Longs with setters but no getters here, so code in
         * this class never reads them back.
         */
        private Long placeId;
        private Long schoolId;
        /**
         * status, extension and placeName have getters but no setters, so code here never changes
         * them.
         */
        private String status;
        private Long categoryId;
        private String extension;
        private String placeName;

        public String getExtension() {
            return this.extension;
        }

        public String getPlaceName() {
            return this.placeName;
        }

        public String getSerialNumber() {
            return this.serialNumber;
        }

        public String getStatus() {
            return this.status;
        }

        public String toJson() {
            try {
                return JsonUtils.getGson().toJson(this);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            return null;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setPlaceId(Long placeId) {
            this.placeId = placeId;
        }

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        /**
         * Returns null on malformed JSON after printing the stack trace. A successful parse fills
         * every field, including those without getters.
         */
        public static ScreenDevice parseJson(String jsonString) {
            try {
                return JsonUtils.getGson().fromJson(jsonString, ScreenDevice.class);
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            return null;
        }

        public void setCategoryId(Long categoryId) {
            this.categoryId = categoryId;
        }
    }
}
