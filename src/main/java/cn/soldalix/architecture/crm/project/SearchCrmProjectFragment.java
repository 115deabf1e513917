/*
 * Shows a searchable report screen on top of the inherited message search. When the activity is
 * created, requestData sends a category request and a page-1 message search at once, and a
 * statistics query after 800 ms. handleResponse routes replies by request id: a 1314 reply fills
 * categories and adds a horizontal filter strip as a list header, and a 10501 reply carries a
 * ReportTemplate that is measured and drawn as a horizontally scrollable table header. Tapping a
 * filter chip or a clickable table row restarts the message search from page 1 with a new query
 * type or date range. The headerAdded flag, the reused adapter, scrollView and cellMinWidth carry
 * state from one reply to the next, and onDestroyView cancels the pending delayed query.
 */
package cn.soldalix.architecture.crm.project;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.crm.contract.CrmNavigator;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FilterAdapter;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索报表
 */
@FragmentName("SearchCrmProjectFragment")
public class SearchCrmProjectFragment extends SearchMessageFragment implements FilterAdapter.OnItemClickListener {
    /**
     * Title-bar button, hidden at creation; onClick switches its label between the ascending and
     * descending texts.
     */
    private Button rightButton;
    private HorizontalScrollView scrollView;
    /**
     * Flipped by each title-button click and decides which of the two labels the button shows
     * next.
     */
    private boolean sortDescending;
    private Resources resources;
    protected Context context;
    /**
     * Set by measureCellWidth to the widest measured table value; createCell uses it as every
     * cell's minimum width and half as much again as the cap for capped cells.
     */
    private int cellMinWidth;
    /**
     * paddingH, paddingV, textColor and textSize are filled once in onActivityCreated and read by
     * every createCell call.
     */
    private int paddingH;
    private int paddingV;
    private int textColor;
    private int textSize;
    /**
     * One LayoutParams instance shared by every cell TextView.
     */
    private LinearLayout.LayoutParams cellLayoutParams;
    /**
     * History row inflated once; showHeader removes it and adds it back under the table on each
     * rebuild.
     */
    private View historyItemView;
    /**
     * Registered with request code 120 in onActivityCreated and unregistered in onDestroyView.
     */
    private MGReceiver receiver;
    /**
     * 100 by default and 110 when the arguments do not mark the screen as coming from a project;
     * showHeader adds the history row only when this is not 100.
     */
    protected Integer listMode = 100;
    /**
     * Category list from the latest successful 1314 reply, read by buildFilterItems.
     */
    private List<CategoryResp.Category> categories;
    protected FilterAdapter adapter;
    /**
     * Holds the delayed statistics query so onDestroyView can cancel it.
     */
    private Handler handler;
    /**
     * Set only once the strip is really added; both the category reply and the report reply check
     * it, so the strip is built once whichever arrives first.
     */
    private boolean headerAdded;
    /**
     * Chip items: the "All" item at index 0, then one item per non-null category.
     */
    protected List<ReportItem> filterItems = new ArrayList<>();

    /**
     * Wraps a horizontal RecyclerView of filter chips in a centered LinearLayout and adds it as a
     * list header. When filterItems is empty it returns early and headerAdded stays false.
     */
    private void addFilterStrip() {
        if (Utility.isCollectionEmpty(filterItems)) {
            return;
        }
        LinearLayout addLayoutView = new LinearLayout(context);
        // -1 is the value of MATCH_PARENT, so the wrapper spans the list width.
        LinearLayout.LayoutParams recyclerViewLayout = new LinearLayout.LayoutParams(-1,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addLayoutView.setLayoutParams(recyclerViewLayout);
        addLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);

        //创建RecyclerView
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        //设置RecyclerView四周的内边距
        int space = UiUtils.dp2px(context, 10);
        recyclerView.setPadding(space, space, space, space);

        //整个RecycleView左右滑动，隐藏底部滚动条
        recyclerView.setHorizontalScrollBarEnabled(false);
        //LinearLayoutManager可用于水平滚动视图
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置列表横向显示
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created once over filterItems and reused.
        if (adapter == null) {
            //创建RecycerView 适配器,并且设置相关事件
            adapter = new FilterAdapter(filterItems, getActivity());
        }
        recyclerView.setAdapter(adapter);
        // Chip taps come back to onItemClick.
        adapter.setOnItemClickListener(this);
        addLayoutView.addView(recyclerView);
        // ListView headers show in the order they are added, so the strip sits above the table
        // when it is added first.
        getListView().addHeaderView(addLayoutView);
        headerAdded = true;
    }


    @NonNull
    private View createBottomSpacer() {
        // A 10 dp strip in the content background color, appended below the last table row.
        View contentTransparent = new View(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(context, 10));
        contentTransparent.setLayoutParams(lp);
        contentTransparent.setBackgroundColor(getResources().getColor(cn.soldalix.groups.R.color.bg_content));
        return contentTransparent;
    }


    /**
     * Builds one table cell: centered text, shared padding, and a minimum width of cellMinWidth so
     * columns line up. With max set, the width is capped at 1.5 times that value, so long text
     * wraps; for example, a cellMinWidth of 120 px gives cells between 120 and 180 px.
     */
    private TextView createCell(String data, boolean max) {
        TextView frozenValue = new TextView(getActivity());
        frozenValue.setLayoutParams(cellLayoutParams);
        frozenValue.setText(data);
        if (max) {
            frozenValue.setMaxWidth(cellMinWidth + cellMinWidth / 2);
        }
        frozenValue.setMinWidth(cellMinWidth);
        // The size is in pixels because textSize came from getDimensionPixelSize; passing it as sp
        // would scale it a second time.
        frozenValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        frozenValue.setTextColor(textColor);
        frozenValue.setGravity(Gravity.CENTER);
        frozenValue.setPadding(paddingH, paddingV, paddingH, paddingV);
        return frozenValue;
    }

    /**
     * Restarts the search state, shows progress, and fires the category request and the first-page
     * message search together. The statistics query follows 800 ms later.
     */
    protected void requestData() {
        resetSearch();
        getGroupLogic();
        progressBar.setVisibility(View.VISIBLE);

        new CategoryRequest(getActivity().getApplicationContext()).requestCategories(this.getUserId(),
                searchGroupNumber, "166", new WeakRefResponseListener(this));

        // A new search always starts at page 1.
        this.pageIndex = 1;
        messageService.searchMessages(message, getUserId(), this.pageIndex, 0, getSearchType(), getSearchKeyword(), new WeakRefResponseListener(this));
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the delayed query runs there.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Runs after the delay and calls getActivity() at that time; onDestroyView removes
                // this callback.
                new SummaryLogic(getActivity().getApplicationContext()).queryStatistics(
                        searchGroupNumber,
                        "1046",
                        "projectRecord",
                        getUserId(),
                        options.getGroupId(),
                        new WeakRefResponseListener(SearchCrmProjectFragment.this));
            }
        }, 800);
    }

    /**
     * Makes one ReportItem per non-null category, with the category's sort as queryType, its name
     * as label, and its index in categories as postion. Null entries are skipped, so positions can
     * have gaps: [A, null, B] gives All(-1), A(0), B(2). Items are appended without clearing; the
     * headerAdded guard keeps this from running again after the strip exists.
     */
    protected void buildFilterItems() {
        if (Utility.isCollectionEmpty(categories)) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            CategoryResp.Category category = categories.get(i);
            if (category != null) {
                ReportItem item = new ReportItem();
                item.queryType = category.getSort();
                item.setData(category.getName());
                item.postion = i;
                filterItems.add(item);
            }
        }
        // "All" carries no query type, position -1 and starts selected, and it is placed first.
        ReportItem dataAll = new ReportItem();
        dataAll.queryType = null;
        dataAll.setData(getString(R.string.all));
        dataAll.postion = -1;
        dataAll.setIsSelect(true);
        filterItems.add(0, dataAll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fields are cached after super runs. The arguments bundle must be present, and a missing
        // "is_from_project" reads as false.
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        boolean isFromProject = getArguments().getBoolean("is_from_project");
        resources = getResources();
        paddingH = UiUtils.dp2px(getActivity(), 6.0F);
        paddingV = UiUtils.dp2px(getActivity(), 5.0F);
        textColor = resources.getColor(R.color.first_text_color);

        // ts_28 is read in pixels and later applied with COMPLEX_UNIT_PX.
        textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        cellLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The title button gets a listener and label but stays GONE.
        rightButton = (Button) getView().findViewById(cn.soldalix.groups.R.id.title_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);

        // Tapping the history row's item child reaches onClick, which opens the history screen.
        historyItemView = LayoutInflater.from(getActivity()).inflate(cn.soldalix.groups.R.layout.item_crm_history, null);
        historyItemView.findViewById(cn.soldalix.groups.R.id.item).setOnClickListener(this);

        rightButton.setText(getString(R.string.order_by_aes));
        // Not coming from a project switches to mode 110, which allows the history row under the
        // table.
        if (!isFromProject) {
            listMode = 110;
        }
        // Reloads the list when a result with code 120 arrives, and ignores it once the fragment
        // is detached.
        receiver = new MGReceiver(this, Integer.valueOf(120), new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int requestCode) {
                if (!isAdded()) {
                    return;
                }

                if (requestCode == 120) {
                    reloadList();
                }
            }
        }, "is_from_project");
        // Runs last so that context, the right button and the history row are ready before any
        // response arrives.
        requestData();
    }


    /**
     * Handles the title button, clickable table rows (given the arrow id in addRow) and the
     * history item; any other view goes to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            if (sortDescending) {
                sortDescending = false;
                rightButton.setText(getString(R.string.order_by_aes));
            } else {
                sortDescending = true;
                rightButton.setText(getString(R.string.order_by_des));
            }
        } else if (id == cn.soldalix.groups.R.id.arrow) {
            // The row was stored as the view's tag in addRow.
            ReportTemplate.ReportTable.ReportRow row = (ReportTemplate.ReportTable.ReportRow) v.getTag();
            applyDateRange(row);
        } else if (id == cn.soldalix.groups.R.id.item) {
            startActivity(CrmNavigator.createHistoryIntent(context, options, message));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle arguments) {
        // Builds a URI-backed message loader for this group and sync settings, then applies the
        // current keyword, category, extra params and sort order. The fragment receives its load,
        // group and topic callbacks.
        MessageListLoader messageLoader = new MessageListLoader.UriMessageLoader(getActivity(), groupId,
                searchGroupNumber, getUserId(), getSyncFrom(), getSyncToGroup(), getSyncDm(), getSyncSelf(),
                getNotifyUri());
        messageLoader.setSearchFilter(getSearchKeyword());
        messageLoader.setLoadCallback(this);
        messageLoader.setGroupCallback(this);
        messageLoader.setTopicCallback(this);
        messageLoader.setCategory(getSearchCategoryId());
        messageLoader.setExtraParams(getExtraParams());
        messageLoader.setSortOrder(getSortOrder());
        return messageLoader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is unregistered and every pending handler message is dropped (a null token
        // matches all), so the delayed statistics query cannot fire after the view is gone.
        receiver.unregister();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void updateFooter(ArrayList<GroupMessage> lt, View footerView) {
        // The footer is hidden for every page, whatever the list holds.
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void initInputArea() {
    }

    @Override
    protected void initTitleBar() {
    }

    @Override
    protected boolean shouldShowHeader(String data) {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only ids 1314 and 10501 are handled here; every other reply goes to the superclass.
        int requestInfo = response.getRequestInfo().getRequestId();
        if (requestInfo != 1314) {
            if (requestInfo == 10501) {
                // The filter strip is built from categories of the 1314 response, and that may not
                // have arrived yet. In that case buildFilterItems adds nothing and
                // addFilterStrip leaves headerAdded false, so the category response builds it
                // when it arrives. The strip is built before the report's code is checked, so it appears
                // even when the report fails.
                if (!headerAdded) {
                    buildFilterItems();
                    addFilterStrip();
                }
                ReportTemplate report = (ReportTemplate) response.getData();
                // A null report or any code other than 1 shows the response message and leaves the
                // table unchanged.
                if (report == null || report.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // Measuring comes first so the cells built by showHeader use the new cellMinWidth.
                measureCellWidth(report);
                showHeader(report);
                return;
            }

            super.handleResponse(response);

        } else {
            CategoryResp report = (CategoryResp) response.getData();
            if (report != null && report.getCode() == 1) {
                // A successful category reply replaces the list before the strip is built.
                categories = report.getCategorys();
                if (!headerAdded) {
                    buildFilterItems();
                    addFilterStrip();
                }
            } else {
                // A failed category reply only shows the response message, and the strip stays
                // unbuilt.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }

        }
    }

    /**
     * Reads startDate and endDate from the tapped row's params. A missing key or null params sets
     * that date to null, which clears any earlier range. The search then restarts from page 1 the
     * same way requestData does, without the category or statistics requests.
     */
    private void applyDateRange(ReportTemplate.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        String startDate = null;
        String endDate = null;
        if (params != null) {
            if (params.has("startDate")) {
                startDate = params.get("startDate").getAsString();
            }
            if (params.has("endDate")) {
                endDate = params.get("endDate").getAsString();
            }
        }
        message.setStartDate(startDate);
        message.setEndDate(endDate);
        resetSearch();
        getGroupLogic();
        progressBar.setVisibility(View.VISIBLE);
        this.pageIndex = 1;
        messageService.searchMessages(message, getUserId(), this.pageIndex, 0, getSearchType(), getSearchKeyword(), new WeakRefResponseListener(this));
    }

    /**
     * Finds two candidates among header and row values: the one with the most bytes and the one
     * with the most chars. These differ for CJK text: "合计" is 2 chars but 6 UTF-8 bytes, while
     * "Total" is 5 of each. Both are measured as cells, and the wider result wins.
     */
    private void measureCellWidth(ReportTemplate report) {
        ReportTemplate.ReportTable table = report.getTable();
        if (table == null) {
            return;
        }
        List<String> columnValues = table.getColumns();
        if (Utility.isCollectionEmpty(columnValues)) {
            return;
        }
        String widthValue = null;
        String lengthValue = null;
        int maxWidth = 0;
        int maxLength = 0;
        for (String value : columnValues) {
            byte[] bytes = value.getBytes();
            if (bytes.length > maxWidth) {
                maxWidth = bytes.length;
                widthValue = value;
            }
            int len = value.length();
            if (len > maxLength) {
                maxLength = len;
                lengthValue = value;
            }
        }

        List<ReportTemplate.ReportTable.ReportRow> rows = table.getDatas();
        // With no rows it returns before measuring, so header values alone never change
        // cellMinWidth.
        if (Utility.isCollectionEmpty(rows)) {
            return;
        }
        for (ReportTemplate.ReportTable.ReportRow row : rows) {
            List<String> rowData = row.getColumns();
            for (String value : rowData) {
                byte[] bytes = value.getBytes();
                if (bytes.length > maxWidth) {
                    maxWidth = bytes.length;
                    widthValue = value;
                }
                int len = value.length();
                if (len > maxLength) {
                    maxLength = len;
                    lengthValue = value;
                }
            }

        }
        // The measuring cells already carry the current cellMinWidth as their minimum, so the new
        // value is never smaller than the old one.
        TextView widthCell = createCell(widthValue, false);
        // measure(0, 0) is an UNSPECIFIED spec, so the cell takes its natural single-line width.
        widthCell.measure(0, 0);
        int widthCellWidth = widthCell.getMeasuredWidth();

        TextView lengthCell = createCell(lengthValue, false);
        lengthCell.measure(0, 0);
        int lengthCellWidth = lengthCell.getMeasuredWidth();

        cellMinWidth = (widthCellWidth <= lengthCellWidth) ? lengthCellWidth : widthCellWidth;
    }

    private void showHeader(ReportTemplate report) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first report creates the scroll view. Later reports empty it and detach it and the
        // history row from the list, so headers do not stack up.
        if (scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setLayoutParams(layoutParams);
            scrollView.setForegroundGravity(Gravity.CENTER);
        } else {
            scrollView.removeAllViews();
            getListView().removeHeaderView(scrollView);
            getListView().removeHeaderView(historyItemView);
        }

        ReportTemplate.ReportTable table = report.getTable();
        // With no table, the old headers stay removed and nothing new is shown.
        if (table == null) {
            return;
        }

        // The same layoutParams object goes to the scroll view, container, title and rows, so the
        // gravity that addTitleRow sets applies to all of them.
        List<String> titles = table.getColumns();

        LinearLayout container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(resources.getColor(R.color.white));
        container.setLayoutParams(layoutParams);
        scrollView.addView(container);

        addTitleRow(titles, container, layoutParams);

        addRows(table.getDatas(), container, layoutParams);
        container.addView(createBottomSpacer());
        getListView().addHeaderView(scrollView);
        // showHeader is an inherited flag; the history row also needs a listMode other than 100.
        if (showHeader && listMode != 100) {
            getListView().addHeaderView(historyItemView);
        }
    }

    /**
     * Adds one row view per entry whose column list is not empty.
     */
    private void addRows(List<ReportTemplate.ReportTable.ReportRow> tableData, LinearLayout container, FrameLayout.LayoutParams params) {
        if (Utility.isCollectionEmpty(tableData)) {
            return;
        }

        for (ReportTemplate.ReportTable.ReportRow row : tableData) {
            List<String> rowData = row.getColumns();
            if (Utility.isCollectionEmpty(rowData)) {
                continue;
            }

            addRow(row, container, params);
        }
    }

    /**
     * Lays out a spacer, then each cell followed by a spacer. The last cell sits between two
     * arrows: the left one is always invisible and the right one is visible only for clickable
     * rows. Three columns give: spacer, c0, spacer, c1, spacer, hidden arrow, c2, arrow, spacer.
     */
    private void addRow(ReportTemplate.ReportTable.ReportRow row, LinearLayout container, FrameLayout.LayoutParams params) {
        List<String> rowData = row.getColumns();
        if (Utility.isCollectionEmpty(rowData)) {
            return;
        }

        LinearLayout rowContainer = new LinearLayout(getActivity());
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);
        rowContainer.setLayoutParams(params);

        for (int i = 0; i < rowData.size(); ++i) {
            if (i == 0) {
                addSpacer(rowContainer);
            }
            String value = rowData.get(i);
            TextView cell = createCell(value, true);
            if (i == rowData.size() - 1) {
                addArrow(rowContainer, false);
                rowContainer.addView(cell);
                addArrow(rowContainer, row.canClick());
            } else {
                rowContainer.addView(cell);
            }
            addSpacer(rowContainer);
        }

        // Clickable rows get the arrow id and the row as tag, so onClick passes them to
        // applyDateRange. Other rows get the pressed color and no listener.
        if (row.canClick()) {
            rowContainer.setId(cn.soldalix.groups.R.id.arrow);
            rowContainer.setBackgroundColor(getResources().getColor(cn.soldalix.groups.R.color.bg_item_normal));
            rowContainer.setOnClickListener(this);
            rowContainer.setTag(row);
        } else {
            rowContainer.setBackgroundColor(getResources().getColor(cn.soldalix.groups.R.color.bg_item_pressed));
        }
        container.addView(rowContainer);
        addDivider(container);
    }

    /**
     * Builds the header row with the same layout as the data rows, with both arrows invisible so
     * the title columns line up with the row columns. A divider goes above and below.
     */
    private void addTitleRow(List<String> tableTitle, LinearLayout container, FrameLayout.LayoutParams params) {
        if (tableTitle == null || tableTitle.isEmpty()) {
            return;
        }
        addDivider(container);

        LinearLayout titleContainer = new LinearLayout(getActivity());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setLayoutParams(params);

        for (int i = 0; i < tableTitle.size(); ++i) {
            if (i == 0) {
                addSpacer(titleContainer);
            }
            TextView cell = createCell(tableTitle.get(i), true);

            if (i == tableTitle.size() - 1) {
                addArrow(titleContainer, false);
                titleContainer.addView(cell);
                addArrow(titleContainer, false);
            } else {
                titleContainer.addView(cell);
            }
            titleContainer.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            addSpacer(titleContainer);
        }

        // A title narrower than the screen centers the shared params. Otherwise gravity 0 starts
        // the table at the left edge so it scrolls.
        titleContainer.measure(0, 0);
        if (titleContainer.getMeasuredWidth() < UiUtils.getScreenWidth(context)) {
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = 0;
        }
        container.addView(titleContainer);

        addDivider(container);
    }


    @NonNull
    private View addDivider(LinearLayout container) {
        // Adds a full-width horizontal rule, divider_height tall.
        View divider = new View(getActivity());
        divider.setBackgroundDrawable(resources.getDrawable(cn.soldalix.groups.R.drawable.table_h_divider));
        container.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.divider_height));
        return divider;
    }

    /**
     * A hidden arrow is INVISIBLE, not GONE, so it still takes its space and the columns stay
     * aligned.
     */
    private void addArrow(LinearLayout rowContainer, boolean visible) {
        ImageView arrowView = new ImageView(context);
        LinearLayout.LayoutParams arrowLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        arrowLP.setMargins(0, 0, UiUtils.dp2px(context, 5), 0);
        arrowLP.gravity = Gravity.CENTER;
        arrowView.setLayoutParams(arrowLP);
        arrowView.setImageDrawable(context.getResources().getDrawable(cn.soldalix.groups.R.drawable.ic_right_arrow));
        if (!visible) {
            arrowView.setVisibility(View.INVISIBLE);
        }
        rowContainer.addView(arrowView);
    }

    /**
     * Adds a vertical rule, divider_height wide, to the given row or title container.
     */
    private void addSpacer(LinearLayout titleContainer) {
        View divider = new View(getActivity());
        divider.setBackgroundDrawable(resources.getDrawable(cn.soldalix.groups.R.drawable.table_h_divider));
        titleContainer.addView(divider, resources.getDimensionPixelOffset(R.dimen.divider_height),
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onItemClick(View view, int position, List<ReportItem> data) {
        // Marks the tapped chip, then sets the request code, query type and filter key "type" on
        // the message before restarting the search from page 1.
        adapter.setSelectedPosition(position);
        ReportItem dataItem = data.get(position);
        message.setRequestCode("108501");
        // An empty queryType, as on "All", clears the query type the message held.
        if (!StringUtils.isEmpty(dataItem.queryType)) {
            message.setQueryType(dataItem.queryType);
        } else {
            message.setQueryType(null);
        }
        message.setFilterKey("type");
        resetSearch();
        getGroupLogic();
        progressBar.setVisibility(View.VISIBLE);
        this.pageIndex = 1;
        messageService.searchMessages(message, getUserId(), this.pageIndex, 0, getSearchType(), getSearchKeyword(), new WeakRefResponseListener(this));
    }
}
