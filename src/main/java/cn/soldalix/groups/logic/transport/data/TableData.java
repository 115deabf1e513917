/*
 * Table content: a header list of any element type, and rows that supply their cells and a
 * validity flag through TableRow2. setColumns and setHeaders write the same headers field, so the
 * later call wins.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class TableData {

    List<? extends Object> headers;

    List<? extends TableRow2> rows;

    public List<? extends Object> getHeaders() {
        return headers;
    }

    public List<? extends TableRow2> getRows() {
        return rows;
    }

    public void setHeaders(List<? extends Object> headers) {
        this.headers = headers;
    }

    public void setRows(List<? extends TableRow2> rows) {
        this.rows = rows;
    }

    public void setColumns(List<String> columns) {
        this.headers = columns;
    }

    public interface TableRow2 {
        List<String> getCells();
        boolean isValid();
    }
}
