/*
 * Response with three lists of SmsGroupInfo: groups, receivers and groupInfos; only groupInfos can
 * also be set from outside.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class GroupReceiverResp extends BaseResp2 {
    private List<SmsGroupInfo> groups;
    private List<SmsGroupInfo> receivers;

    public List<SmsGroupInfo> getGroups() {
        return groups;
    }

    public List<SmsGroupInfo> getReceivers() {
        return receivers;
    }
    /**
     * Each of the three lists is null when the response omits its key.
     */
    private List<SmsGroupInfo> groupInfos;

    public List<SmsGroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(List<SmsGroupInfo> groupInfos) {
        this.groupInfos = groupInfos;
    }
}
