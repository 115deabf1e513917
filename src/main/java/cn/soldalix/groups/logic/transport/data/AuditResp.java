/*
 * Parses a JSON reply into one AuditInfo, whose isAudit flag and describe text can also be set by
 * the client afterwards.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

/**
 * 审批员请求后返回的审批对象
 */

public class AuditResp {
    private AuditInfo audit;

    public AuditInfo getAudit() {
        return audit;
    }

    /**
     * Parses through JsonUtils. Malformed or mismatched JSON prints a stack trace and returns null
     * instead of throwing, so callers must handle null.
     */
    public static AuditResp fromJson(String data){
        try {
            return JsonUtils.getGson().fromJson(data, AuditResp.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public static class AuditInfo {
        private Long auditId;
        private String auditTime;
        private String auditName;
        /**
         * Boxed, so getIsAudit returns null when the reply carries no value.
         */
        private Integer isAudit;
        private String describe;

        public void setIsAudit(Integer isAudit) {
            this.isAudit = isAudit;
        }

        public Integer getIsAudit() {
            return isAudit;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }
}
