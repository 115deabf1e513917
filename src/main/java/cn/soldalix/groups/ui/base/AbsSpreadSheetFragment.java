/*
 * Base fragment that shows a report table in a SpreadSheet once the fragment is first lazily
 * loaded. onLazyLoad calls loadData, which subclasses fill in; they later pass the fetched table
 * to showData, which either shows the empty view or builds a TableData and binds it. onViewCreated
 * must run before showData or handleFailedResponse, because those methods use the views it looks
 * up. The progress bar is hidden when data arrives, when there is none, and when the request
 * fails.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;

import java.util.List;

/**
 * 电子表基类
 */
@FragmentName("AbsSpreadSheetFragment")
public abstract class AbsSpreadSheetFragment extends LazyLoadFragment implements SpreadSheet.SheetItemListener {

    protected View emptyView;

    protected SpreadSheet spreadSheet;

    // 进度条
    private ProgressBar progressBar;

    /** Fetches the sheet's data; the lazy load runs it unless a subclass loads another way. */
    protected void loadData() {
    }

    /**
     * The lazy-load hook from LazyLoadFragment; it only delegates to loadData, so a subclass
     * overrides loadData rather than this.
     */
    @Override
    protected void onLazyLoad() {
        loadData();
    }

    protected void showData(ReportTemplate.ReportTable table) {
        // A null table, a null row list or an empty row list all count as no data: the empty view
        // is shown, the spinner is hidden, and the sheet keeps whatever it had before.
        if (table == null || table.getDatas() == null || table.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        List<ReportTemplate.ReportTable.ReportRow> rows = table.getDatas();
        // The column names become the sheet's header row, and each ReportRow becomes one body row.
        List<String> columns  = table.getColumns();

        TableData data = new TableData();
        data.setHeaders(columns);
        data.setRows(rows);
        bindSheet(data);
        // The click listener is attached on every successful load, so onSheetItemSelected receives
        // the taps.
        spreadSheet.setOnItemClickListener(this);
        progressBar.setVisibility(View.GONE);

    }
    /**
     * Empty selection hook; subclasses override it to react to a tapped cell.
     */
    @Override
    public void onSheetItemSelected(int position, Object value) {
    }
    @Override
    protected void handleFailedResponse(Response response) {
        // Hides the spinner after the base handling so that a failed load does not leave it
        // running.
        super.handleFailedResponse(response);

        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.comm_course_table_layout;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(R.id.empty_view);
        spreadSheet = (SpreadSheet)view.findViewById(R.id.table);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    /**
     * Tells the sheet how to turn the untyped header and row objects into text; the casts hold
     * only because showData passed a List<String> of headers and ReportRow rows.
     */
    @SuppressWarnings("unchecked")
    private void bindSheet(TableData data) {
        spreadSheet.setData(data,
                new SpreadSheet.ColumnBinder() {
                    @Override
                    public void bindColumn(TextView textView, Object value, int index) {
                        // For the header, value is the whole column-name list and index picks one
                        // name from it.
                        List<String> columns = (List<String>) value; //列数据
                        textView.setText(columns.get(index)); //数据设置在表格中
                    }
                },
                new SpreadSheet.CellBinder() {
                    @Override
                    public void bindCell(TextView textView, Object value, int row, int column) {
                        textView.setGravity(Gravity.CENTER_VERTICAL);
                        // Each body cell takes its text from the ReportRow entry at the cell's
                        // column index, which is cast to String.
                        ReportTemplate.ReportTable.ReportRow reportRow = (ReportTemplate.ReportTable.ReportRow) value;
                        textView.setText((String) reportRow.getColumns().get(column)); //数据设置在表格中

                        // 设置汇总行的背景色
                        if (reportRow.isSummary()) {
                            textView.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                        } else {
                            textView.setBackgroundColor(getResources().getColor(R.color.white));
                        }
                    }
                });
    }


}
