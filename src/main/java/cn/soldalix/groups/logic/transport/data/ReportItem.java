/*
 * A report entry holding report and query types, data, position, selection state, parameters from
 * ReportTemplate and a chart from ReportData.
 */
package cn.soldalix.groups.logic.transport.data;

public class ReportItem {

    public String reportType;
    public String queryType;
    public String extension;
    public String data;
    public Integer postion;
    /**
     * isSelect, set by setIsSelect, and selected, used by getSelected and setSelected, are
     * separate fields; updating one does not change the other.
     */
    public Boolean isSelect;

    private ReportTemplate.ReportTab.ReportParams params;

    public void setParams(ReportTemplate.ReportTab.ReportParams params) {
        this.params = params;
    }

    public ReportTemplate.ReportTab.ReportParams getParams() {
        return params;
    }


    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    private ReportData.ReportTab.Chart chart;
    private String name;

    public ReportData.ReportTab.Chart getChart() {
        return chart;
    }

    public void setChart(ReportData.ReportTab.Chart chart) {
        this.chart = chart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }
    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
