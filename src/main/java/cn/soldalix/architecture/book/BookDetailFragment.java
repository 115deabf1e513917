/*
 * Turns the queryType JSON into flat string parameters, requests the report table, and fills a
 * SpreadSheet with its columns and rows. onActivityCreated starts loadTable only after
 * onViewCreated has found the views. handleResponse shows the empty view when there is no table or
 * no rows; otherwise it sets the header text and the column and cell binders. The title decides
 * the mode: without one the title bar is hidden, with one a back button and the title are shown.
 * getTypeCode and startDetail are the points a subclass can override.
 */
package cn.soldalix.architecture.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图书明细
 * <p>
 * One table of the borrowed-books report: the query ("queryType", a JSON object of the tab's or
 * row's parameters) goes to SummaryLogic.getBookTableDetails (reply 10515) with the report's type
 * code, and the table is shown in a SpreadSheet. Tapping a row that carries parameters opens
 * its detail through startDetail. As a tab page (newInstance) the title bar is hidden.
 */
@FragmentName("BookDetailFragment")
public class BookDetailFragment extends BaseFragment implements SpreadSheet.OnItemClickListener {

    /**
     * A JSON object in text form. Empty, unparsable or non-object text sends an empty parameter
     * map.
     */
    @SimpleAutowire("queryType")
    protected String queryType;
    /** Set on a page opened from a row: the table is a row's detail. */
    @SimpleAutowire("book_id")
    protected Boolean detail;
    /**
     * Empty for tab pages made by newInstance; onViewCreated then hides the title bar.
     */
    @SimpleAutowire("title")
    protected String title;

    private SpreadSheet spreadSheet;
    private TextView dateView;
    private ProgressBar progressBar;
    private View emptyView;

    /**
     * A page opened with a non-empty title gets its own title bar and back button.
     */
    public static Intent newIntent(Context context, String queryType, boolean detail, String title) {
        Intent intent = BaseFragment.createIntent(context, BookDetailFragment.class);
        AutowireUtils.injectIntentExtras(intent, BookDetailFragment.class, queryType, detail, title);
        return intent;
    }

    /**
     * Sets only queryType, so title stays empty and the page runs inside a tab without its own
     * title bar.
     */
    public static BookDetailFragment newInstance(String queryType) {
        Bundle args = new Bundle();
        args.putString("queryType", queryType);
        BookDetailFragment fragment = new BookDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.comm_tables;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (StringUtils.isEmpty(title)) {
            Utility.hideTitleBar(view, getActivity());
        } else {
            UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);
            UIAction.setTitleText(this, title);
        }
        spreadSheet = (SpreadSheet) view.findViewById(R.id.comm_table);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
        // Stays hidden until a reply carries no table or no rows.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Runs after onViewCreated, so progressBar is already found when loadTable shows it.
        loadTable();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /** The report's type code sent with the query. */
    protected String getTypeCode() {
        return "1150";
    }

    protected void loadTable() {
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(queryType)) {
            JsonElement element = JsonUtils.parse(queryType);
            if (element != null && element.isJsonObject()) {
                // Each field becomes one string parameter. For
                // {"id":5,"name":"A","tags":[1,2],"x":null} the map gets id="5", name="A" and
                // tags="[1,2]", and x is dropped.
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value == null || value.isJsonNull()) {
                        continue;
                    }
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        // The reply comes back as request id 10515 in handleResponse.
        new SummaryLogic(getActivity().getApplicationContext()).getBookTableDetails(getCurrentUserId(), getTypeCode(), params, createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 10515) {
            super.handleResponse(response);
            return;
        }
        // The reply can arrive after the fragment is detached; its views are then left untouched.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        ReportData data = (ReportData) response.getData();
        // A null reply and a reply without a table are both treated as no data.
        ReportData.ReportTable table = data == null ? null : data.getTable();
        if (table == null || Utility.isCollectionEmpty(table.getDatas())) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (!StringUtils.isEmpty(table.getTitle())) {
            dateView.setText(table.getTitle());
        }
        spreadSheet.setTitleView(dateView);
        TableData tableData = new TableData();
        tableData.setColumns(table.getColumns());
        tableData.setRows(table.getDatas());
        spreadSheet.setData(tableData, new SpreadSheet.ColumnBinder() {
            @Override
            public void bindColumn(TextView v, Object t, int pos) {
                // Header cells: t is the list of column names and pos is the column index.
                v.setText(((List<String>) t).get(pos));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView v, Object t, int row, int col) {
                List<String> cells = ((ReportData.ReportTable.ReportRow) t).getColumns();
                // Rows shorter than the column list fill the rest with empty text; a 2-cell row in
                // a 4-column table shows blanks in columns 2 and 3.
                v.setText(cells != null && col < cells.size() ? cells.get(col) : "");
            }
        });
        spreadSheet.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position, Object object) {
        ReportData.ReportTable.ReportRow row = (ReportData.ReportTable.ReportRow) object;
        // Rows without params, or not marked clickable, ignore the tap.
        if (row == null || row.getParams() == null || !row.canClick()) {
            return;
        }
        startDetail(getActivity(), row.getParams(), true, row);
    }

    /** Opens a row's detail: the row's parameters are the next table's query. */
    protected void startDetail(Context context, JsonObject jsonObject, boolean flag, ReportData.ReportTable.ReportRow row) {
        // The new page's title is the row's first cell. When the row has no cells the title is
        // empty, so the new page hides its title bar.
        String name = (row.getColumns() == null || row.getColumns().isEmpty()) ? "" : row.getColumns().get(0);
        startActivity(newIntent(context, jsonObject.toString(), flag, name));
    }
}
