/*
 * Report request with public String fields; toJsonString lets any Gson exception reach the caller,
 * unlike the catching toJsonString methods elsewhere.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import com.google.gson.Gson;

/**
 * 报备
 **/
public class ReportReq extends BaseResp2 {
    public String sdate;
    public String fromUserId;
    public String groupId;
    public String templetId;
    public String msgId;
    public String noTempletReport;

    public String toJsonString() {

        Gson gson = JsonUtils.getGson();
        return gson.toJson(this);
    }
}
