/*
 * Public fields naming a report by sender, group, message and template, written out to JSON.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

public class ReportQuery {
    public String fromUserId;
    public String groupId;
    public String msgId;
    public String templetId;

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
