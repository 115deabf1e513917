/*
 * Holds a group selection made of lists of groups and group relations plus a select-all flag, and
 * round-trips itself through JSON with the shared Gson instance. It carries two independent pairs
 * of lists with the same element types: infos with groupInfos, and relations with groups. Nothing
 * keeps the pairs in step.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class GroupSelection {

    private List<GroupRelationInfo> infos;
    private List<GroupInfo> groupInfos;
    private boolean isSelectAll;

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    public List<GroupRelationInfo> getInfos() {
        return infos;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * If serialization throws, prints the stack trace and returns null.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setInfos(List<GroupRelationInfo> infos) {
        this.infos = infos;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    /**
     * For malformed JSON, prints the stack trace and returns null, so callers must check for null.
     */
    public static GroupSelection fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GroupSelection.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    private List<GroupInfo> groups;
    private List<GroupRelationInfo> relations;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public List<GroupRelationInfo> getRelations() {
        return relations;
    }

    public void setRelations(List<GroupRelationInfo> relations) {
        this.relations = relations;
    }
}
