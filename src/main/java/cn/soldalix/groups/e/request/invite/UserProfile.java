/*
 * Describes one person's profile: scalar fields plus an optional group (GroupInfo2), metadata
 * entries (MetaData2), related people (UserRelation) and an extension string. Many fields can be
 * set but not read back, and age has a getter but no setter, so those values move only through
 * reflective serialisation. The extension is kept as JSON text: setExtension(Extension) fills it
 * from the nested Extension through the shared Gson, setExtension(String) stores text as given,
 * and whichever runs last wins. setUserType and setRoleType write the same userType field in the
 * same way.
 */
package cn.soldalix.groups.e.request.invite;

import java.util.ArrayList;

/**
 * 人员信息
 */
public class UserProfile {

    private String avatar;
    private String birthDay;
    private GroupInfo2 group;
    /**
     * Readable through getAge but set by no method here, so only deserialisation fills it; as a
     * boxed value it stays null when absent.
     */
    private Integer age;
    private String extension;
    private String groupId;
    private String id;
    private Integer isStay;
    private String mobile;
    private String name;
    private String remark;
    private String userId;
    private String userType;
    /** "1" when the user subscribes, as the course screen sends it. */
    private String status;
    private String idcard;
    private String job;
    private String realName;
    private ArrayList<MetaData2> metaDatas;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setMetaDatas(ArrayList<MetaData2> metaDatas) {
        this.metaDatas = metaDatas;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes to that list show
     * through getUserRelations.
     */
    public void setUserRelations(ArrayList<UserRelation> userRelations) {
        this.userRelations = userRelations;
    }

    private ArrayList<UserRelation> userRelations;

    /**
     * Boxed Integer, null when unset; nothing here gives particular values a meaning.
     */
    private Integer sex;

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public Integer getSex() {
        return sex;
    }

    public String getUserId() {
        return userId;
    }

    public ArrayList<UserRelation> getUserRelations() {
        return userRelations;
    }

    public String getUserType() {
        return userType;
    }

    public void setGroup(GroupInfo2 group) {
        this.group = group;
    }

    /**
     * Public and without accessors, so callers assign password and tag directly.
     */
    public String password;
    public String tag;

    public String getBirthDay() {
        return birthDay;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    /**
     * One metadata entry; every field can be set, but only key has a getter.
     */
    public static class MetaData2 {
        private String extension;

        private String id;

        private String key;

        private String metaType;

        private String obj;

        private String status;

        private String userId;

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setMetaType(String metaType) {
            this.metaType = metaType;
        }

        public void setObj(String obj) {
            this.obj = obj;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getKey() {
            return key;
        }
    }

    public static class UserRelation {

        private String id;

        /**
         * Public, unlike its siblings, which makes it the only UserRelation field readable from
         * outside; the rest are set through setters only.
         */
        public String userId;

        private String name;

        private String status;

        private String birthDay;

        private Integer sex;

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }
    }

    public static class GroupInfo2 {
        private String groupId;
        private String logo;
        private String name;
        private String orgType;
        private String schoolType;
        private String type;
        private String year;
        /**
         * The only numeric id in GroupInfo2, a boxed Long, while groupId and the other ids are
         * strings.
         */
        private Long schoolId;
        private String campusId;

        public void setSchoolId(Long schoolId) {
            this.schoolId = schoolId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrgType(String orgType) {
            this.orgType = orgType;
        }

        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public void setCampusId(String campusId) {
            this.campusId = campusId;
        }
    }

    /** The group of the profile, by its number. */
    private String groupNumber;

    /**
     * Writes only the profile's own groupNumber; Extension keeps a separate groupNumber that this
     * does not touch.
     */
    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    /** The member's role in the group, sent as the user type. */
    public void setRoleType(String roleType) {
        // Shares userType with setUserType, so calling one after the other overwrites the first
        // value.
        this.userType = roleType;
    }

    /** Sends the extension's fields as the profile's extension JSON. */
    public void setExtension(Extension extension) {
        // A null Extension clears the field to null instead of storing serialised null. For
        // example, an Extension with only eduType set becomes a JSON object with just that key
        // under Gson's default null skipping.
        this.extension = extension != null ? extension.toJson() : null;
    }

    /** What a profile carries for one group besides its fields: the group and its school years. */
    public static class Extension {
        /**
         * groupNumber, eduType and eduStartYear are set by setters only and read solely through
         * toJson.
         */
        private String groupNumber;
        private String eduType;
        private String eduStartYear;

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setEduType(String eduType) {
            this.eduType = eduType;
        }

        public void setEduStartYear(String eduStartYear) {
            this.eduStartYear = eduStartYear;
        }

        public String toJson() {
            // Fully qualified because JsonUtils is not imported in this file.
            return cn.soldalix.groups.utils.JsonUtils.getGson().toJson(this);
        }
    }
}
