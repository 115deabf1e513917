/*
 * Extends the group response with contacts, client groups, an activity ratio and a separate
 * groupInfos list.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupDetailResp extends GroupResp {
    private List<ContactInfo> contacts;
    private List<GroupInfo> clients;
    private ActivityRatio activityRatio;

    public List<ContactInfo> getContacts() {
        return this.contacts;
    }

    @Override
    public List<GroupInfo> getGroups() {
        // Returns clients whenever it is non-null, even if it is an empty list. It falls back to
        // the parent's groups only when clients is null, and groupInfos never takes part.
        return this.clients != null ? this.clients : super.getGroups();
    }

    public ActivityRatio getActivityRatio() {
        return this.activityRatio;
    }

    public class ActivityRatio{
        /**
         * The ratios are kept as strings, and activation has no getter here.
         */
        private String activation;
        private String allActive;
        private String lastWeekActive;

        public String getAllActive() {
            return this.allActive;
        }

        public String getLastWeekActive() {
            return lastWeekActive;
        }
    }
    private List<GroupInfo> groupInfos;

    public List<GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(List<GroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }
}
