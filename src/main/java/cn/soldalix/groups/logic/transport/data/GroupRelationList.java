/*
 * Models group relation data as four lists of GroupRelationInfo (groups, parents, students and
 * relations) plus maxRow and maxColumn counts.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupRelationList extends BaseResponse {
    /**
     * The lists are package-private, so code outside this package reads them through the getters.
     */
    List<GroupRelationInfo> groups;
    List<GroupRelationInfo> parents;
    List<GroupRelationInfo> students;
    List<GroupRelationInfo> relations;
    public int maxRow;
    public int maxColumn;

    public List<GroupRelationInfo> getGroups() {
        return groups;
    }

    public List<GroupRelationInfo> getParents() {
        return parents;
    }

    public List<GroupRelationInfo> getStudents() {
        return students;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }
}
