/*
 * Models a list of users, each with a name, an avatar and a list of relations, where each
 * RelationInfo pairs a group name with a name. Both nested classes are non-static inner classes
 * with getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class UserRelationList extends BaseResponse {
    private List<UserRelation> users;

    public List<UserRelation> getUsers() {
        return users;
    }

    public class UserRelation {
        private String avatar;
        private String name;
        private List<RelationInfo> relations;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public List<RelationInfo> getRelations() {
            return relations;
        }
    }

    public class RelationInfo {
        private String groupName;
        private String name;

        public String getGroupName() {
            return groupName;
        }

        public String getName() {
            return name;
        }
    }
}
