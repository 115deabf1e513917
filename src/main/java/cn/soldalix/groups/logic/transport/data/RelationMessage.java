/*
 * Builds a relation message from a content string and two separate lists of RelationMember
 * entries, relations and members. Each member carries personal details, group id and number, user
 * id, status, type and a list of UserProfile.UserRelation links. Most member fields have setters
 * but no getters.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.e.request.invite.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class RelationMessage{
    private String content;
    /**
     * Relations has only a setter, while members below has both; nothing here links the two lists.
     */
    private List<RelationMember> relations;

    public void setRelations(List<RelationMember> relations) {
        this.relations = relations;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public static class RelationMember {
        private String name;
        /**
         * Sex and age are boxed, so an unset one stays null rather than 0.
         */
        private Integer sex;
        private Integer age;
        private String userType;
        private String mobile;
        private String birthDay;

        private String groupId;
        private String groupNumber;
        private Long userId;
        /**
         * Extension and remark have neither a getter nor a setter here.
         */
        private String extension;
        private GroupInfo group;
        private String remark;


        /**
         * Declared as ArrayList, so setUserRelations accepts only an ArrayList, not any List.
         */
        private ArrayList<UserProfile.UserRelation> userRelations;

        public void setBirthDay(String birthDay) {
            this.birthDay = birthDay;
        }

        public void setSex(Integer sex) {
            this.sex = sex;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public void setAge(Integer age) {
            this.age = age;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * GroupNumber and type are the only member fields that can be read back.
         */
        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setUserRelations(ArrayList<UserProfile.UserRelation> userRelations) {
            this.userRelations = userRelations;
        }

        /** "1" for a member who subscribes, as the course screen sends it. */
        private String status;

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public void setGroup(GroupInfo group) {
            this.group = group;
        }
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
    private List<RelationMember> members;

    public List<RelationMember> getMembers() {
        return members;
    }

    public void setMembers(List<RelationMember> members) {
        this.members = members;
    }
}
