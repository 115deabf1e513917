/*
 * Result of an admission group lookup: extensions, group ids and GroupInfo objects, plus a total
 * count, all with plain getters and setters.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import cn.soldalix.groups.logic.transport.data.GroupInfo;

import java.util.List;

public class AdmissionGroupResult {

    private List<String> extensions;
    private List<String> groupIds;
    private List<GroupInfo> groupInfos;
    /**
     * Set separately from the lists, so nothing here keeps it equal to any list's size; it is 0
     * when the key is absent.
     */
    private int totalCount;

    public List<String> getExtensions() {
        return extensions;
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setExtensions(List<String> extensions) {
        this.extensions = extensions;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
