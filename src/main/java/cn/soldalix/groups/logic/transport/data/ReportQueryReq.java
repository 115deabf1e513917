/*
 * Report query parameters, namely portal type, template id, report type, date range and time type,
 * set through public fields.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportQueryReq extends BaseResp2 {
    public String type;//门户类型
    public String templetId;//模板id
    public String reportType;
    //开始时间
    public String startDate;
    //结束时间
    public String endDate;
    public String timeType;
}
