/*
 * Wraps a list of GroupInfo entries that the caller sets and reads back as is.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupRequest {
    private List<GroupInfo> groups;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }
}
