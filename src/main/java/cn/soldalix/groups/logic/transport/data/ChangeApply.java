/*
 * Request body for a change application on a group. The outer object holds groupId, userId and
 * groupNumber plus two separate ApplyDetail slots: apply, which is write-only, and detail, which
 * can be read and written. Setting one leaves the other untouched. ApplyDetail carries two
 * families of identifiers. One uses from and to cell, user and course ids with start and end
 * dates. The other uses source, target and substitute ids with a single date. Only the fields
 * whose setters are called get values.
 */
package cn.soldalix.groups.logic.transport.data;

public class ChangeApply {
    private String groupId;
    private String userId;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApply(ApplyDetail apply) {
        this.apply = apply;
    }

    private ApplyDetail apply;

    /**
     * A non-static inner class, so a new instance needs an enclosing ChangeApply, as in
     * changeApply.new ApplyDetail().
     */
    public class ApplyDetail {
        private String groupId;// 班级组ID
        private String type; //审核类型
        private String fromUserId; //申请人
        /**
         * fromPoint and toPoint have no setters in this class, so they stay null on instances
         * built through setters.
         */
        private String fromPoint;

        private String startDate; // 开始日期
        private String endDate; // 结束日期
        private String fromCellId;
        private String toCellId;




        private String toUserId;
        private String toCourseId;
        private String toPoint;
        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setFromCellId(String fromCellId) {
            this.fromCellId = fromCellId;
        }

        public void setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setToCellId(String toCellId) {
            this.toCellId = toCellId;
        }

        public void setToCourseId(String toCourseId) {
            this.toCourseId = toCourseId;
        }

        public void setToUserId(String toUserId) {
            this.toUserId = toUserId;
        }

        public void setType(String type) {
            this.type = type;
        }

        private String sourceId, date, targetId, substituteUserId, substituteCourseId, userId;
        public void setSourceId(String sourceId) { this.sourceId = sourceId; }
        public void setDate(String date) { this.date = date; }
        public void setTargetId(String targetId) { this.targetId = targetId; }
        public void setSubstituteUserId(String substituteUserId) { this.substituteUserId = substituteUserId; }
        public void setSubstituteCourseId(String substituteCourseId) { this.substituteCourseId = substituteCourseId; }
        /**
         * This userId, like this groupId, belongs to the detail and is distinct from the outer
         * class's field of the same name.
         */
        public void setUserId(String userId) { this.userId = userId; }
    }
    private String groupNumber;
    private ChangeApply.ApplyDetail detail;

    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public ChangeApply.ApplyDetail getDetail() {
        return detail;
    }

    public void setDetail(ChangeApply.ApplyDetail detail) {
        this.detail = detail;
    }
}
