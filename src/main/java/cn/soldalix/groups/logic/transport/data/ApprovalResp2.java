/*
 * Holds approval data: ordered steps, each with a sort value and its own users, plus flat lists of
 * persons and approvers, and a message id with its JSON text.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ApprovalResp2 extends BaseResponse {

    public static class ApprovalItem {
        public Long id;
        public String name;
        public Integer sort;
        public List<GroupRelationInfo> users;
    }

    public List<ApprovalItem> items;

    public List<GroupRelationInfo> persons;

    public static class ApproverRef {
        public String groupId;
        public String userId;
    }

    public List<GroupRelationInfo> approvers;

    public String msgJson;

    public String msgId;

}
