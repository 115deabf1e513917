/*
 * Response whose reportPraise part holds query fields: ispraise, start and end dates, templetId,
 * and user, school and group ids.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportPraiseResp extends BaseResp2 {

    public ReportPraiseQuery reportPraise;

    public static class ReportPraiseQuery {

        public Integer ispraise;
        public String endDate;
        public String startDate;
        public String templetId;
        public Long userId;
        public Long schoolId;
        public String groupId;
    }
}
