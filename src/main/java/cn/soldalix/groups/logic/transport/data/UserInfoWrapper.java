/*
 * Wraps one UserDetail under user; setUser and setUserDetail write that field and getUserDetail
 * reads it, while the users list has no accessor here. UserDetail holds a person's profile. Some
 * of its values are set through setters only, others are public fields, and several are reachable
 * under two accessor names. Code may therefore read a value under a different name from the one it
 * was written with.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserInfoWrapper {
    /**
     * setUser and setUserDetail both assign this field, so whichever runs last wins.
     */
    private UserDetail user;
    private List<UserDetail> users;

    public void setUser(UserDetail user) {
        this.user = user;
    }

    public static class UserDetail {
        private Long id;

        /**
         * micStatus and declareStatus are boxed Booleans, so besides true and false they are null
         * when not supplied.
         */
        public Boolean micStatus;

        private String name;
        private String sex;
        private String idcard;
        private String status;
        /**
         * password, validateCode and userState can be set but not read through this class's
         * methods.
         */
        private String password;
        private String national;
        private String mobile;
        private String birthDay;
        private String studentCode;
        /**
         * Null when unset; getIsStay and getStay both return that null, so check before unboxing.
         */
        private Integer isStay;
        private String validateCode;
        private UserState userState;
        private String avatar;

        /**
         * Kept as plain text; getUserJson and getArchives return it as stored, without parsing.
         */
        private String userJson;

        public void setUserState(UserState userState) {
            this.userState = userState;
        }

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNational() {
            return national;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setStudentCode(String studentCode) {
            this.studentCode = studentCode;
        }

        public void setUserJson(String userJson) {
            this.userJson = userJson;
        }

        public void setValidateCode(String validateCode) {
            this.validateCode = validateCode;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public Long getId() {
            return id;
        }

        public String getIdcard() {
            return idcard;
        }

        public Integer getIsStay() {
            return isStay;
        }

        public String getName() {
            return name;
        }

        public void setNational(String national) {
            this.national = national;
        }

        public String getSex() {
            return sex;
        }

        public String getStudentCode() {
            return studentCode;
        }

        public String getUserJson() {
            return userJson;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getBirthDay() {
            return birthDay;
        }

        public void setIsStay(Integer isStay) {
            this.isStay = isStay;
        }

        /**
         * weight and height are public boxed Integers; shoeSize is private and has no accessor.
         */
        public Integer weight;
        public Integer height;
        private Integer shoeSize;

        // 是否举手
        public Boolean declareStatus;
        public String  clientId;
        /**
         * userId is separate from id, with its own accessors; setting one leaves the other
         * unchanged.
         */
        private Long userId;
        /**
         * The id card, birthday, stay, nation, registration number and archive accessors below
         * read and write the profile fields above (idcard, birthDay, isStay, national,
         * studentCode, userJson), the names the server keeps.
         */
        private String type;
        /**
         * type, data, nickname, schoolType and studentIdCard each have one plain getter and setter
         * and no second name.
         */
        private String data;
        private String nickname;
        private String schoolType;
        /**
         * Distinct from idcard: getIdCard and getIdcard read idcard, never this field.
         */
        private String studentIdCard;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        /**
         * The names getIdCard and getIdcard differ only in letter case, and setIdCard overwrites
         * whatever setIdcard stored.
         */
        public String getIdCard() {
            return idcard;
        }

        public void setIdCard(String idCard) {
            this.idcard = idCard;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getSchoolType() {
            return schoolType;
        }

        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }

        public String getStudentIdCard() {
            return studentIdCard;
        }

        public void setStudentIdCard(String studentIdCard) {
            this.studentIdCard = studentIdCard;
        }

        /**
         * Returns birthDay as stored text; no date parsing happens here.
         */
        public String getBirthday() {
            return birthDay;
        }

        public void setBirthday(String birthday) {
            this.birthDay = birthday;
        }

        /**
         * Returns the boxed value, which may be null.
         */
        public Integer getStay() {
            return isStay;
        }

        public void setStay(Integer stay) {
            this.isStay = stay;
        }

        public String getNation() {
            return national;
        }

        public void setNation(String nation) {
            this.national = nation;
        }

        public String getRegistrationNum() {
            return studentCode;
        }

        /**
         * Overwrites studentCode, so a later setStudentCode replaces this value and the reverse.
         */
        public void setRegistrationNum(String registrationNum) {
            this.studentCode = registrationNum;
        }

        public String getArchives() {
            return userJson;
        }

        /**
         * setArchives and setUserJson overwrite each other, since both write userJson.
         */
        public void setArchives(String archives) {
            this.userJson = archives;
        }
    }
    /**
     * Returns the value from whichever of setUser or setUserDetail ran last, or null if neither
     * ran.
     */
    public UserDetail getUserDetail() {
        return user;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.user = userDetail;
    }
}
