/*
 * Response holding a titled table: column titles and a list of data rows, where each row is a list
 * of report row entries.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TableResp extends BaseResponse {

    public TableData table;

    public static class TableData {
        public List<String> titles;
        public List<List<ReportTemplate.ReportTable.ReportRow>> datas;
        public String title;
    }
}
