/*
 * Models a report response with report info, statistics, a title and a list of item rows.
 * PraxisInfo repeats a title and an item list together with a remark, PraxisItem is one user's
 * row, and PraxisStatistics holds the counts. getStatistics and setStatistics work on situation,
 * and getInfo and setInfo work on praxis, so each pair aliases the matching getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraxisReport extends BaseResponse {

    private PraxisInfo praxis;
    private PraxisStatistics situation;

    /**
     * The top-level title and datas are separate from PraxisInfo's own title and datas; filling
     * one does not fill the other.
     */
    private String title;
    private List<PraxisItem> datas;

    public List<PraxisItem> getDatas() {
        return datas;
    }

    public PraxisInfo getPraxis() {
        return praxis;
    }

    public PraxisStatistics getSituation() {
        return situation;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Non-static inner class holding a titled list of PraxisItem rows with a remark.
     */
    public class PraxisInfo {

        private String remark;
        private String title;
        private List<PraxisItem> datas;

        public List<PraxisItem> getDatas() {
            return datas;
        }

        public String getRemark() {
            return remark;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One user's row: identity (userId, name, avatar), content, an extension with its type, an
     * Integer audit flag, and status and value as strings.
     */
    public class PraxisItem {
        private String avatar;
        private String content;
        private String extension;
        private String extensionType;
        private Integer isAudit;
        private String name;
        private String remark;
        private String status;
        private String userId;
        private String value;
        /** "1" once the user has answered, so the answer can be opened. */
        private String readStatus;

        public String getReadStatus() {
            return readStatus;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getExtension() {
            return extension;
        }

        public String getExtensionType() {
            return extensionType;
        }

        public Integer getIsAudit() {
            return isAudit;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getStatus() {
            return status;
        }

        public String getUserId() {
            return userId;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The counts are Integer, so any that were never assigned are null and unboxing them throws.
     */
    public class PraxisStatistics {

        private Integer auditCount;
        private Integer medalWaitSend;
        private Integer studentCount;
        private Integer submitCount;
        /** Answers expected, answers corrected and answers evaluated. */
        private Integer totalCount;
        private Integer correctedCount;
        private Integer evaluateCount;

        public Integer getTotalCount() {
            return totalCount;
        }

        public Integer getCorrectedCount() {
            return correctedCount;
        }

        public Integer getEvaluateCount() {
            return evaluateCount;
        }

        public Integer getAuditCount() {
            return auditCount;
        }

        public Integer getMedalWaitSend() {
            return medalWaitSend;
        }

        public Integer getStudentCount() {
            return studentCount;
        }

        public Integer getSubmitCount() {
            return submitCount;
        }
    }
    private PraxisReport.PraxisStatistics statistics;

    /** The homework's statistics, which the server sends as its situation. */
    public PraxisReport.PraxisStatistics getStatistics() {
        return situation;
    }

    /**
     * Writes situation rather than the statistics field, so getSituation and getStatistics both
     * return the value set here.
     */
    public void setStatistics(PraxisReport.PraxisStatistics statistics) {
        this.situation = statistics;
    }

    /** The same report as getPraxis(): the rank pages read it under either name. */
    public PraxisReport.PraxisInfo getInfo() {
        return praxis;
    }

    /**
     * Writes praxis, so getPraxis also returns the object set here.
     */
    public void setInfo(PraxisReport.PraxisInfo info) {
        this.praxis = info;
    }
}
