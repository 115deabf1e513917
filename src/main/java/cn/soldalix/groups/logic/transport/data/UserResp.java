/*
 * Wraps a single UserProfile and converts the whole wrapper to and from JSON with the shared Gson,
 * so the JSON form nests the profile one level inside the wrapper object. Unlike most responses
 * here, it does not extend BaseResponse. Both conversions print the stack trace and return null on
 * failure.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class UserResp  {

    /**
     * Mixes private fields behind getters and setters with public fields that callers read
     * directly, such as city, region, province, area and their ids, coopProgress and companySize.
     */
    public static class UserProfile{
        private String name;
        private String mobile;
        private String email;
        private Long agentId;
        private String weixin;
        public String city;
        public String region;
        private String website;
        public String cityId;
        public String province;
        public String provinceId;
        public String areaId;
        private String introduce;
        public String area;
        /**
         * position holds an Address object, while address is a separate plain string; setAddress
         * changes only the string.
         */
        private Address position;
        /**
         * coopProgress, weChatGroupJoined and sourceType are boxed Integers and are null when
         * absent, so unboxing them without a check can throw.
         */
        public Integer coopProgress;
        public String majorProduct;
        public String salesAmount;
        public Integer weChatGroupJoined;
        private String phone;
        public Integer sourceType;
        private String address;
        private String levelName;
        private Integer resourceNum;
        /**
         * getContacts returns the stored list itself and setContacts keeps the list it is given,
         * so a caller's changes to that list show up in this profile.
         */
        private List<ContactInfo> contacts;
        public String companySize;
        private String district;
        private Long levelId;

        public void setEmail(String email) {
            this.email = email;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public Address getPosition() {
            return position;
        }

        public Integer getResourceNum() {
            return resourceNum;
        }

        public String getWebsite() {
            return website;
        }

        public String getWeixin() {
            return weixin;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Long getAgentId() {
            return agentId;
        }

        public List<ContactInfo> getContacts() {
            return contacts;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public String getIntroduce() {
            return introduce;
        }

        public Long getLevelId() {
            return levelId;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setResourceNum(Integer resourceNum) {
            this.resourceNum = resourceNum;
        }

        public void setContacts(List<ContactInfo> contacts) {
            this.contacts = contacts;
        }

        public void setLevelId(Long levelId) {
            this.levelId = levelId;
        }
    }

    /**
     * user can be null after parsing JSON that lacks it, and getUser returns it unchanged.
     */
    private UserProfile user;

    /**
     * Serializes the wrapper together with its nested profile; returns null if Gson throws.
     */
    public String toJsonString() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }

    public UserProfile getUser() {
        return user;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }

    /**
     * Yields null when Gson throws and, per Gson, when jsonStr is null or empty.
     */
    public static UserResp parseJson(String jsonStr) {
        try {
            return JsonUtils.getGson().fromJson(jsonStr, UserResp.class);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
}
