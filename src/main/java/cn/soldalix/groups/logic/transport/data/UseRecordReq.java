/*
 * Request for app usage records. It holds a single record, a list of records, and a third record
 * field with a getter. Each UseRecord carries group, user, app type, message id, type and
 * operation type, set before serialisation.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 应用使用
 *
 */
public class UseRecordReq extends BaseResp2 {

    /**
     * Both the list and the single record sit beside each other in the JSON.
     */
    private List<UseRecord> useRecords;
    private UseRecord useRecord;

    public void setUseRecords(List<UseRecord> useRecords) {
        this.useRecords = useRecords;
    }

    public void setUseRecord(UseRecord useRecord) {
        this.useRecord = useRecord;
    }

    public static class UseRecord {

        private String groupId;
        /**
         * userId and extension are public and set directly. The other fields use setters.
         */
        public Long userId;
        private String appType;
        private String msgId;
        /**
         * Boxed, so with Gson's default settings it is left out of the JSON until setType is
         * called.
         */
        private Integer type;
        public String extension;

        public void setAppType(String appType) {
            this.appType = appType;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /**
         * Takes a primitive int, which is boxed into the Integer field.
         */
        public void setType(int type) {
            this.type = type;
        }
        /**
         * Boxed and optional, like type above.
         */
        private Integer operateType;

        public Integer getOperateType() {
            return operateType;
        }

        public void setOperateType(Integer operateType) {
            this.operateType = operateType;
        }
    }
    /**
     * Third record field, with a getter, separate from useRecord.
     */
    private UseRecord record;

    public UseRecord getRecord() {
        return record;
    }

    public void setRecord(UseRecord record) {
        this.record = record;
    }
}
