/*
 * Response data for an outgoing SMS batch. A SmsOutList splits the mobile numbers into failed and
 * succeeded lists. Group info comes alongside, with no getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class SmsOutResp extends BaseResp {
    private SmsOutList smsOutList;             // 手机列表
    private SmsGroupInfo group;                // 可用群组信息

    public SmsOutList getSmsOutList() {
        return smsOutList;
    }

    /**
     * A non-static inner class, so direct construction needs an enclosing SmsOutResp instance.
     */
    public class SmsOutList {
        private List<String> failList;                // 失败
        private List<String> okList;                // 成功

        public List<String> getFailList() {
            return failList;
        }

        public List<String> getOkList() {
            return okList;
        }
    }
}
