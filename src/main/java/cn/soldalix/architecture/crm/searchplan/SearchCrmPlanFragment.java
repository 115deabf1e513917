/*
 * Shows a CRM plan report as a horizontally scrollable table on top of the message search list
 * provided by its superclass. onViewCreated caches colours, sizes and padding, and
 * onActivityCreated then sends the report request. A reply with request id 10501 is first scanned
 * by measureMaxWidth to choose one cell width; renderInfo then builds a header row, one row per
 * data row and a bottom spacer inside a horizontal scroll view, and adds it as a list header.
 * Every cell comes from createCellView and reads the cached style values, so those must be set
 * before a reply is rendered. Clicks on clickable rows and on the history entry come back through
 * onClick.
 */
package cn.soldalix.architecture.crm.searchplan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SearchCrmPlanFragment")
public class SearchCrmPlanFragment extends SearchMessageFragment {

    /**
     * Inflated history entry; it is added under the table only when showHeader is set.
     */
    private View historyView;

    /**
     * Set in onActivityCreated; the bottom spacer and the screen-width check in addTextRows read
     * it.
     */
    private Context hostContext;

    private Resources resources;
    /**
     * One params object shared by every cell, wrapping its content in both directions.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    private int textColor;
    private int paddingVertical;
    private int paddingHorizontal;
    private int textSize;

    /**
     * Width every cell keeps at least, set by measureMaxWidth; it is zero until the first report
     * is measured.
     */
    private int minTextWidth;

    /**
     * Created on the first report and reused; later reports clear and rebuild its content.
     */
    private HorizontalScrollView scrollView;

    @NonNull
    private View createBottomSpace() {
        // A 10dp strip in the content background colour that closes the table at the bottom.
        View view = new View(hostContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                UiUtils.dp2px(hostContext, 10)));
        view.setBackgroundColor(getResources().getColor(R.color.bg_content));
        return view;
    }

    public static Intent createIntent(Context context, SearchOptions options) {
        // The options travel as JSON under the "options" extra, and the fragment runs inside
        // NormalActivity.
        Intent intent = NormalActivity.newIntent(context, SearchCrmPlanFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    private void renderInfo(ReportData reportData) {
        FrameLayout.LayoutParams layoutParams =  new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // On a repeat report the old table and both headers are removed before rebuilding, so
        // headers never pile up; a null table then returns with the list left without them.
        if(scrollView == null) {
            scrollView = new HorizontalScrollView(getActivity());
            scrollView.setHorizontalScrollBarEnabled(false);
            // A list header takes the list's own layout params (ListView casts them at layout).
            scrollView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            scrollView.setForegroundGravity(Gravity.CENTER);
        } else {
            scrollView.removeAllViews();
            getListView().removeHeaderView(scrollView);
            getListView().removeHeaderView(historyView);
        }
        ReportData.ReportTable table = reportData.getTable();
        if (table == null) {
            return;
        }

        List<String> columns = table.getColumns();
        LinearLayout contentView = new LinearLayout(getActivity());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(resources.getColor(R.color.white));
        // The same layoutParams object goes to the content view and to every row, so the gravity
        // addTextRows later sets on it applies to all of them.
        contentView.setLayoutParams(layoutParams);
        scrollView.addView(contentView);
        addTextRows(columns, contentView, layoutParams);

        addGroupRows(table.getDatas(), contentView, layoutParams);
        contentView.addView(createBottomSpace());
        getListView().addHeaderView(scrollView);
        if (showHeader) {
            getListView().addHeaderView(historyView);
        }
    }

    /**
     * Left empty so that nothing is shown for the empty state on this screen.
     */
    @Override
    protected void onEmptyState() {

    }

    /**
     * The shared minimum width makes columns line up across rows; with needMin, a minTextWidth of
     * 200 px gives cells between 200 and 300 px wide.
     */
    private TextView createCellView(String columnName, boolean needMin) {
        TextView text = new TextView(getActivity());
        text.setLayoutParams(itemLayoutParams);
        text.setText(columnName);
        if (needMin) {
            // 如果字符串过长，单纯的靠列表项的MaxWidth是不能100%的结束其在一行显示，
            // 所以在此做了限制，其最大宽度最大为本身最短宽度的1.5倍
            text.setMaxWidth(minTextWidth + minTextWidth / 2);
        }
        text.setMinWidth(minTextWidth);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER);
        text.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        return text;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 10501) {
            super.handleResponse(response);
            return;
        }
        ReportData report = (ReportData) response.getData();
        // A failed reply shows the server message and leaves any table already shown in place.
        if (report == null || report.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // Measuring comes first because renderInfo's cells take their width from minTextWidth.
        measureMaxWidth(report);
        renderInfo(report);
    }

    @Override
    protected boolean shouldShowHeader(String mSearchName) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent here, after onViewCreated has set the style fields its reply needs;
        // the reply is handled in handleResponse.
        this.hostContext = getActivity();
        initHandler();
        SummaryLogic summaryLogic = new SummaryLogic(getActivity().getApplicationContext());
        summaryLogic.getDetailTableWithType("1046", searchGroupNumber, "planRecord",
                getCurrentUserId(), options.getSchoolId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void hideView(ArrayList<GroupMessage> list, View listHeaderView) {
        // The list header is hidden whatever the message list holds.
        listHeaderView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            // This refers to the fragment's own options object, not a copy, so the type, module
            // and query type stay changed after the search opens.
            SearchMessageFragment.SearchOptions options = this.options;
            options.setType(2);
            options.setModuleId("1093");
            options.setQueryType("type");
            startActivity(SearchMessage.createIntent(getActivity(), options));

        } else {
            // Any other id, including the R.id.arrow rows built in addRow, goes to the superclass
            // handler.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Style values read by createCellView; they are set here because the first report is
        // rendered only after this point.
        this.resources = getResources();
        this.paddingHorizontal = UiUtils.dp2px(getActivity(), 6.0F);
        this.paddingVertical = UiUtils.dp2px(getActivity(), 5.0F);
        this.textColor = resources.getColor(R.color.first_text_color);
        this.textSize = resources.getDimensionPixelSize(R.dimen.ts_28);
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent so it can be added as a list header later.
        this.historyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_crm_history, null);
        historyView.findViewById(R.id.item).setOnClickListener(this);
    }

    /**
     * Picks minTextWidth from two candidates taken across the header and all data cells: the text
     * with the most bytes and the one with the most characters. With Android's UTF-8 default a CJK
     * character takes three bytes, so "中文" (2 chars, 6 bytes) wins on bytes over "ABCDE" (5 chars,
     * 5 bytes), while "ABCDE" wins on length; both are measured and the wider one is kept.
     */
    private void measureMaxWidth(ReportData reportData) {
        ReportData.ReportTable table = reportData.getTable();
        if (table == null) {
            return;
        }
        // 分别记录字节数最多和字符数最多的文本
        String longestText = null;
        String widestText = null;
        int maxBytes = 0;
        int maxLength = 0;
        List<String> columns = table.getColumns();
        // An empty column list returns early and leaves minTextWidth at its earlier value.
        if (Utility.isCollectionEmpty(columns)) {
            return;
        }
        for (String text : columns) {
            byte[] bytes = text.getBytes();
            if (bytes.length > maxBytes) {
                maxBytes = bytes.length;
                widestText = text;
            }
            int len = text.length();
            if (len > maxLength) {
                longestText = text;
                maxLength = len;
            }
        }
        List<ReportData.ReportTable.ReportRow> rowGroups = table.getDatas();
        if (Utility.isCollectionEmpty(rowGroups)) {
            // A missing data list becomes empty, so only the header texts are measured.
            rowGroups = new ArrayList<ReportData.ReportTable.ReportRow>();
        }
        for (ReportData.ReportTable.ReportRow row : rowGroups) {
            List<String> rowData = row.getColumns();
            if (rowData == null) {
                continue;
            }
            for (String text : rowData) {
                byte[] bytes = text.getBytes();
                if (bytes.length > maxBytes) {
                    maxBytes = bytes.length;
                    widestText = text;
                }
                int len = text.length();
                if (len > maxLength) {
                    longestText = text;
                    maxLength = len;
                }
            }
        }
        // measure(0, 0) measures without constraint because a zero spec is UNSPECIFIED, and no cap
        // is applied here. The cells still carry the previous minTextWidth as their minimum, so a
        // later report never gives a smaller width than the one before.
        TextView byteText = createCellView(widestText, false);
        byteText.measure(0, 0);
        int byteTextWidth = byteText.getMeasuredWidth();

        TextView lengthText = createCellView(longestText, false);
        lengthText.measure(0, 0);
        int lengthTextWidth = lengthText.getMeasuredWidth();
        minTextWidth = byteTextWidth > lengthTextWidth ? byteTextWidth : lengthTextWidth;
    }


    /**
     * 添加列表头的Item
     *
     * @param columns     列表头数据源
     * @param contentView 内容父容器
     */
    private void addTextRows(List<String> columns, LinearLayout contentView, FrameLayout.LayoutParams params) {
        // With no columns there is no header row and no line above it; addGroupRows still adds the
        // data rows.
        if (columns == null || columns.isEmpty()) {
            return;
        }
        // 水平的线
        addHorizontalDivider(contentView);

        // 水平的条容器
        LinearLayout itemContainerLayout = new LinearLayout(getActivity());
        itemContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemContainerLayout.setLayoutParams(params);

        // For n columns the row holds n cells and n+1 dividers, so 3 columns give 7 children.
        for (int i = 0; i < columns.size(); i++) {
            // 第一个之前以及每一项之后都加分隔线
            if (i == 0) {
                addVerticalDivider(itemContainerLayout);
            }
            TextView textView = createCellView(columns.get(i), true);
            itemContainerLayout.addView(textView);
            itemContainerLayout.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
            addVerticalDivider(itemContainerLayout);
        }
        // The header row is measured at its natural width: when it is narrower than the screen the
        // table is centred; otherwise it starts at the left edge and scrolls. The gravity is set
        // on the params shared with every row.
        itemContainerLayout.measure(0, 0);
        if (itemContainerLayout.getMeasuredWidth() < UiUtils.getScreenWidth(hostContext)) {
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = Gravity.NO_GRAVITY;
        }
        // 添加表头行
        contentView.addView(itemContainerLayout);
        // 水平的线
        addHorizontalDivider(contentView);
    }

    /**
     * 添加数据部分
     *
     * @param rowDatas    数据源
     * @param contentView 内容父容器
     */
    private void addGroupRows(List<ReportData.ReportTable.ReportRow> rowDatas, LinearLayout contentView, FrameLayout.LayoutParams params) {
        // Rows without columns are skipped, so no empty strips appear between rows.
        if (rowDatas == null || rowDatas.isEmpty()) {
            return;
        }
        for (ReportData.ReportTable.ReportRow itemRow : rowDatas) {
            List<String> row = itemRow.getColumns();
            if (row == null || row.isEmpty()) {
                continue;
            }
            addRow(itemRow, contentView, params);
        }
    }

    /**
     * 添加每行数据
     *
     * @param itemRow     行数据源
     * @param contentView 内容父容器
     */
    private void addRow(final ReportData.ReportTable.ReportRow itemRow, LinearLayout contentView, FrameLayout.LayoutParams params) {
        final List<String> row = itemRow.getColumns();
        if (row == null || row.isEmpty()) {
            return;
        }
        LinearLayout itemContainerLayout = new LinearLayout(getActivity());
        itemContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemContainerLayout.setLayoutParams(params);
        for (int i = 0; i < row.size(); i++) {
            // 第一个之前以及每一项之后都加分隔线
            if (i == 0) {
                addVerticalDivider(itemContainerLayout);
            }
            TextView textView = createCellView(row.get(i), true);
            itemContainerLayout.addView(textView);
            addVerticalDivider(itemContainerLayout);
        }
        // Clickable rows get the R.id.arrow id, carry their row as a tag and use the normal item
        // background; the other rows use the same background as the header.
        if (itemRow.canClick()) {
            itemContainerLayout.setId(R.id.arrow);
            itemContainerLayout.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
            itemContainerLayout.setOnClickListener(this);
            itemContainerLayout.setTag(itemRow);
        } else {
            itemContainerLayout.setBackgroundColor(getResources().getColor(R.color.bg_item_pressed));
        }

        contentView.addView(itemContainerLayout);
        // Each row is followed by a line, so together with the line above the header every row is
        // framed top and bottom.
        addHorizontalDivider(contentView);
    }

    @NonNull
    private View addHorizontalDivider(LinearLayout contentView) {
        // 水平的线
        View line = new View(getActivity());
        // A full-width line one divider_height tall, drawn with the same drawable as the vertical
        // dividers.
        line.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        contentView.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.divider_height));
        return line;
    }

    /**
     * The horizontal line turned on its side: divider_height wide and as tall as the row.
     */
    private void addVerticalDivider(LinearLayout itemContainerLayout) {
        View divider = new View(getActivity());
        divider.setBackgroundDrawable(resources.getDrawable(R.drawable.table_h_divider));
        itemContainerLayout.addView(divider, resources.getDimensionPixelOffset(R.dimen.divider_height), ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
