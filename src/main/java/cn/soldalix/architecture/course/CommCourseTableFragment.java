/*
 * Renders one kind of school-wide timetable into a spreadsheet view, loaded from the onLazyLoad
 * hook. The load sends the school id, a numeric type and an optional date range; the reply goes to
 * renderTable, which turns each grid cell of lesson records into one multi-line string and hands
 * headers plus rows to the spreadsheet. The type also decides which fields appear in each cell's
 * text. The progress bar stays visible until the reply arrives.
 */
package cn.soldalix.architecture.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.data.TableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程表
 */
@FragmentName("CommCourseTableFragment")
public class CommCourseTableFragment extends LazyLoadFragment {


    /**
     * Sent as schoolId in the table request.
     */
    @SimpleAutowire("parent_id")
    String mParentId;

    /**
     * Table kind: 1 adds the place to each cell and 2 or 3 add the group name and place in
     * appendCell; any other value shows only course and teachers. Defaults to 1 unless the
     * arguments carry a type.
     */
    @SimpleAutowire("type")
    Integer mType  = 1;


    /**
     * When false, onViewCreated hides the title bar; the tab container creates its pages with
     * false.
     */
    @SimpleAutowire("is_new")
    boolean isNeedTitle;

    @SimpleAutowire("start_time")
    String mStartTime;

    @SimpleAutowire("end_time")
    String mEndTime;

    private CourseTableRequest requester;


    private SpreadSheet spreadSheet;

    private ProgressBar progressBar;

    /**
     * Argument keys match the autowired field names above, so each value lands in its matching
     * field.
     */
    public static CommCourseTableFragment newInstance(String parentId, Integer type, String startTime, String endTime, boolean isNeedTitle) {
        CommCourseTableFragment fragment = new CommCourseTableFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parent_id", parentId);
        bundle.putInt("type", type);
        bundle.putString("start_time", startTime);
        bundle.putString("end_time", endTime);
        bundle.putBoolean("is_new", isNeedTitle);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void onLazyLoad() {
        initHandler();
        // The requester is built here rather than at creation, so no request is made before the
        // lazy load runs.
        requester = new CourseTableRequest(getActivity().getApplicationContext());
        Map<String, String> param = new HashMap<>();
        param.put("schoolId", mParentId);
        param.put("type", mType.toString());
        // Empty dates are left out of the map entirely instead of being sent blank.
        if (StringUtils.isNotEmpty(mStartTime)) {
            param.put("startDate", mStartTime);
        }
        if (StringUtils.isNotEmpty(mEndTime)) {
            param.put("endDate", mEndTime);
        }
        requester.getCommCourseTable(getUserId(), param, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 2563:
                TableResp tableResp = (TableResp) response.getData();
                // A null body leaves the sheet empty, but the progress bar is hidden either way.
                if (tableResp != null) {
                    renderTable(tableResp.table);
                }
                ViewUtil.setGone(progressBar);
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        }
        spreadSheet = view.findViewById(R.id.table);
        progressBar = view.findViewById(R.id.progress_bar);
    }

    /**
     * Converts the server grid, where each cell is a lesson record, into rows whose columns are
     * display strings; null data or no rows returns early and leaves the sheet untouched.
     */
    protected void renderTable(TableResp.TableData tableData) {
        if (tableData == null || Utility.isEmpty((Collection)tableData.datas)) {
            return;
        }
        List<ReportTemplate.ReportTable.ReportRow> datas = new ArrayList<>();
        List<List<ReportTemplate.ReportTable.ReportRow>> origDatas = tableData.datas;
        StringBuilder sb = new StringBuilder();
        for (List<ReportTemplate.ReportTable.ReportRow> rowDatas : origDatas) {
            List<String> columns = new ArrayList<>();
            // A fresh row object per server row; its column list is filled after the row is added,
            // so the row still ends up with every cell.
            ReportTemplate.ReportTable.ReportRow row = new ReportTemplate.ReportTable.ReportRow();
            row.setColumns(columns);
            datas.add(row);
            for (ReportTemplate.ReportTable.ReportRow data : rowDatas) {
                // One builder is reused for all cells, so it is emptied before each one.
                if (sb.length() > 0)    sb.delete(0, sb.length());
                appendCell(sb,data);
                columns.add(sb.toString());
            }
        }
        List<String> headers = tableData.titles;

        TableData showTable = new TableData();
        showTable.setHeaders(headers);
        showTable.setRows(datas);
        showSpreadSheet(showTable);
    }


    /**
     * Builds the cell text as one line per non-empty field: course, teachers, then the
     * type-specific fields; for type 2 with course Math, teachers T1, group 3A and an empty place
     * the text is Math\nT1\n3A\n.
     */
    private void appendCell(StringBuilder sb, ReportTemplate.ReportTable.ReportRow data) {
        String course = data.courseName;
        String teacher = data.teacherNames;
        appendLine(sb, course);
        appendLine(sb, teacher);
        if (1 == mType){
            String cName = data.place;
            appendLine(sb, cName);
        }else if (2 == mType || 3 == mType){
            String cName = data.place;
            String cTitle = data.groupName;
            appendLine(sb, cTitle);
            appendLine(sb, cName);
        }

    }

    /**
     * Null or empty fields add nothing, so a cell with no data becomes an empty string.
     */
    private void appendLine(StringBuilder sb, String line) {
        if (StringUtils.isNotEmpty(line)) {
            sb.append(line);
            sb.append("\n");
        }
    }

    private void showSpreadSheet(TableData showTable) {
        spreadSheet.setTable(showTable, new SpreadSheet.ColumnBinder() {
            @Override
            public void bindColumn(TextView columnView, Object header, int column) {
                // The header object is the title list itself; each column view shows the title at
                // its own index.
                columnView.setText((CharSequence)((List)header).get(column));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView cellView, Object o, int row, int column) {
                ReportTemplate.ReportTable.ReportRow r = (ReportTemplate.ReportTable.ReportRow) o;
                // Null column text shows as empty; summary rows take the header background so they
                // stand apart from the white normal cells.
                cellView.setText(StringUtils.emptyIfNull((String)r.getColumns().get(column)));
                if (r.isSummary()) {
                    cellView.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                } else {
                    cellView.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.comm_course_table_layout;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
