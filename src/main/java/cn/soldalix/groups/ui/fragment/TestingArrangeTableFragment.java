/*
 * Shows a table of report rows for one exam row and group, taking its title, exam row id and group
 * number from the fragment arguments in onCreate. onActivityCreated first draws any cached report
 * at once, then requests fresh data and sends the cached timestamp with it. A response with
 * request id 1301 and code 1 redraws the table. showTable switches between the empty view and the
 * SpreadSheet, which gets the header list and rows together with binders that turn a column or
 * cell position into text. onViewCreated runs before onActivityCreated, so the sheet and empty
 * view are bound before cached data is drawn.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("TestingArrangeTableFragment")
public class TestingArrangeTableFragment extends BaseFragment2 implements View.OnClickListener {

    protected SpreadSheet sheet;
    private CategoryRequest dataService;
    /**标题**/
    private String title;
    protected String examRowId;
    protected String groupNumber;
    private LinearLayout emptyView;


    /**
     * Builds the request helper lazily from the application context and reuses it.
     * onActivityCreated creates it early, and requestData always goes through this getter.
     */
    private CategoryRequest getDataService() {
        if (dataService == null) {
            dataService = new CategoryRequest(getActivity().getApplicationContext());
        }
        return dataService;
    }

    protected String getTitleText() {
        return StringUtils.formatName(title);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.testing_arrange_table, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached. Returning here keeps showTable and
        // getActivity from being used without a host.
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        switch (requestInfo.getRequestId()) {
            // Request id 1301 is handled here. Only a non-null result with code 1 redraws the
            // table; a null result or any other code shows the response message instead.
            case 1301: {
                ReportData result = (ReportData) response.getData();
                if (result != null && result.getCode() == 1) {
                    showTable(result.getData());
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDataService();
        String userId = getCurrentUserId();
        // The key is built from the user, group number and exam row id, with every other slot
        // null. The same values therefore find the same cached report.
        String key = CategoryRequest.buildCacheKey(userId, groupNumber, null,
                null, null, examRowId, null, null);
        // Stays 0 when there is no cache or the cache has no timestamp. Otherwise the cached
        // timestamp is passed to requestData.
        long ts = 0L;
        ReportData cache = Utility.getContentFromCache(getActivity(), userId,
                key, ReportData.class);
        if (cache != null && cache.getTs() != null) {
            ts = cache.getTs();
            // The cached table is drawn before the network call, so the screen is filled while the
            // request is pending.
            showTable(cache.getTable());
        }
        initHandler();
        requestData(ts);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The key is read exactly as spelled here. A caller that stores the id under another
            // key leaves examRowId null.
            examRowId = args.getString("exam_roow_id");
            title = args.getString("title");
            groupNumber = args.getString("group_number");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, getTitleText());
        sheet = (SpreadSheet) view.findViewById(R.id.table);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
    }
    
    /**
     * 请求考场安排明细数据
     *
     * @param ts 本地时间戳
     */
    protected void requestData(long ts) {
        getDataService()
                .queryExamRoomDetail(examRowId, groupNumber, getCurrentUserId(), ts,
                        new WeakRefResponseListener(this));
    }


    protected void showTable(ReportData.ReportTable table) {
        // A null table, or rows that are null or empty, shows the empty view and returns. The
        // sheet then keeps whatever it showed before.
        if (table == null || table.getDatas() == null || table.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }
        List<ReportData.ReportTable.ReportRow> rows = table.getDatas();
        List<String> heads = table.getColumns();
        // When rows exist but the column list is null or empty, the empty view is hidden and
        // nothing is handed to the sheet.
        if(rows != null && heads != null && !rows.isEmpty() && !heads.isEmpty()) {
              TableData tableData = new TableData();
            tableData.setHeaders(heads);
            tableData.setRows(rows);
            // 填充表格
            fillSpreadSheet(tableData);
        }
    }

    private void fillSpreadSheet(TableData tableData) {
        sheet.setData(tableData, new SpreadSheet.ColumnBinder() {
            @Override
            public void bindColumn(TextView view, Object item, int position) {
                // The column binder receives the whole header list as its item and shows the entry
                // at position. For headers ["Room", "Seat"], position 1 shows "Seat".
                List headers = (List) item;
                if (null == headers || headers.isEmpty()) {
                    return;
                }
                CharSequence cellValue = (CharSequence) headers.get(position);
                view.setText(cellValue);
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView view, Object item, int rowPosition, int columnPosition) {
                // The cell binder receives one row and indexes that row's own column list with
                // columnPosition. Cell text therefore lines up with the header at the same index.
                List<String> columns = ((ReportData.ReportTable.ReportRow) item).getColumns();
                if (null == columns || columns.isEmpty()) {
                    return;
                }
                String cellValue = columns.get(columnPosition);
                view.setText(cellValue);
            }
        });
    }

}
