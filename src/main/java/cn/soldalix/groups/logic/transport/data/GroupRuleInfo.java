/*
 * Response with a group's rule text, rule items as remark/value pairs, metadata and related
 * persons; every field is public and read directly, with no accessors.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupRuleInfo extends BaseResponse {
    public String groupId;
    public List<GroupRuleItem> datas;
    public String rule;
    public List<MetaData> metaDatas;
    public GroupRelationInfo person;
    public List<GroupRelationInfo> teacherLeavePersons;
    public List<GroupRelationInfo> persons;
    public static class GroupRuleItem {
        public String remark;

        public String value;
    }
}
