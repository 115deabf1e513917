/*
 * Response for a user's base information: public lists of user and app relations, and one
 * UserBaseData record behind accessors. UserBaseData holds profile values, school and card lists,
 * related students and teachers, a user type, and a StateInterval giving a state with begin and
 * end times. StateInterval.fromJson parses a single interval from a JSON string through the shared
 * Gson.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class UserBaseInfoResp extends BaseResponse {
    public List<GroupRelationInfo> users;
    private UserBaseInfoResp.UserBaseData user;
    public List<GroupRelationInfo> apps;

    public UserBaseInfoResp.UserBaseData getUser() {
        return user;
    }

    public void setUser(UserBaseInfoResp.UserBaseData user) {
        this.user = user;
    }

    public static class StateInterval {
        private String state;
        private String beginTime;
        private String endTime;

        /**
         * Unlike the fromJson methods elsewhere in this package, this one does not catch
         * exceptions. For example, {"state":"a"} yields state a with null times, while truncated
         * input such as {"state": throws JsonSyntaxException to the caller. A null string returns
         * null.
         */
        public static StateInterval fromJson(String json) {
            return JsonUtils.getGson().fromJson(json, StateInterval.class);
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }

    public static class UserBaseData {
        private String name;
        /**
         * sex, height and weight are boxed Integers, so each is null when the JSON omits it, and
         * unboxing that null throws.
         */
        public Integer sex;
        public String birthDay;
        public Integer height;
        public Integer weight;
        private List<GroupRelationInfo> relations;
        /**
         * A public list of GroupRelationInfo.School entries, read and written directly, while
         * relations, students and teachers go through accessors.
         */
        public List<GroupRelationInfo.School> schools;
        private List<GroupRelationInfo> students;
        private String userType;
        /**
         * Public list of BandRequest.BindResult entries, used without accessors.
         */
        public List<BandRequest.BindResult> cards;
        private String id;
        /**
         * Parsed from a nested JSON object into a StateInterval, whose begin and end times stay
         * raw strings.
         */
        private UserBaseInfoResp.StateInterval userState;
        private String avatar;
        private String mobile;
        private List<GroupRelationInfo> teachers;
        private String stateText;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<GroupRelationInfo> getRelations() {
            return relations;
        }

        public void setRelations(List<GroupRelationInfo> relations) {
            this.relations = relations;
        }

        public List<GroupRelationInfo> getStudents() {
            return students;
        }

        public void setStudents(List<GroupRelationInfo> students) {
            this.students = students;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public UserBaseInfoResp.StateInterval getUserState() {
            return userState;
        }

        public void setUserState(UserBaseInfoResp.StateInterval userState) {
            this.userState = userState;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public List<GroupRelationInfo> getTeachers() {
            return teachers;
        }

        public void setTeachers(List<GroupRelationInfo> teachers) {
            this.teachers = teachers;
        }

        public String getStateText() {
            return stateText;
        }

        public void setStateText(String stateText) {
            this.stateText = stateText;
        }
    }
}
