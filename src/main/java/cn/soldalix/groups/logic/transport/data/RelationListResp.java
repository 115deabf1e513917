/*
 * Reply listing relations, each pairing a user id and name with a group id and name; RelationInfo
 * is a non-static inner class with getters only.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class RelationListResp extends BaseResponse {

    private List<RelationInfo> relations;

    public List<RelationInfo> getRelations() {
        return relations;
    }

    public class RelationInfo {
        /**
         * Boxed, so getUserId can return null.
         */
        private Long userId;
        private String name;
        private String groupId;
        private String groupName;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getName() {
            return name;
        }

        public Long getUserId() {
            return userId;
        }
    }
}
