/*
 * Abstract base for rank screens that request a summary report and list its rows in a
 * RecyclerView. onCreate reads the group, message type and time range from the arguments.
 * Subclasses supply the filter items through getReportItems and turn a chosen item into request
 * parameters through buildParams. requestRank sends the query, and a successful reply with id
 * 10507 reaches showRankData. showRankData puts a synthetic header row in front of the data rows.
 * The adapter calls back into getItemViewType, bindHeader and bindItem, and tapping a filter in
 * the header calls requestRank again.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FilterAdapter;
import cn.soldalix.groups.ui.adapter.RankAdapter2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@FragmentName("RankFragment")
public abstract class RankListFragment extends BaseFragment2 implements RankAdapter2.AdapterCallback, RankAdapter2.ItemClickListener {

    /**
     * Created on the first request and reused for later ones.
     */
    private SummaryLogic rankRequest;
    protected ReportData.ReportTable rankData;
    private RecyclerView recyclerView;
    protected RankAdapter2<ReportData.ReportTable.ReportRow> adapter;
    protected String groupNumber;
    protected String messageType;
    protected String startTime;
    protected String endTime;
    protected String timeType;
    protected String queryType;
    /**
     * Left true, the content inset is not adjusted; only when it is false does onViewCreated call
     * adjustContentInset.
     */
    protected Boolean needInset = true;
    private FilterAdapter itemAdapter;

    private FilterClickListener itemClickListener;
    protected String gradeId;
    /**
     * Stays true unless the arguments contain "isNeedApprove".
     */
    protected Boolean needApprove = true;




    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only request 10507 is handled here; any other id falls through to the base class.
        if (requestId == 10507) {
            ReportData data = (ReportData) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            showRankData(data);
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public int getItemViewType(int position) {
        List<ReportData.ReportTable.ReportRow> list = adapter.items;
        if (list != null) {
            ReportData.ReportTable.ReportRow reportRow = adapter.items.get(position);
            if (reportRow.list != null || reportRow.title != null) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        groupNumber = arg.getString("group_number");
        messageType = arg.getString("message_type");
        startTime = arg.getString("start_time");
        endTime = arg.getString("end_time");
        timeType = arg.getString("timeType");
        queryType = arg.getString("queryType");
        if (arg.containsKey("isNeedApprove")) {
            needApprove = arg.getBoolean("isNeedApprove");
        }
        gradeId = arg.getString("grade_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!needInset) {
            Utility.adjustContentInset(view, getActivity());
        }
        // Each new view gets a new adapter and a cleared filter adapter, so bindSubList builds a
        // fresh filter adapter for the new header.
        adapter = new RankAdapter2<ReportData.ReportTable.ReportRow>();
        itemAdapter = null;
        adapter.setCallback(this);
        adapter.setItemClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setVerticalScrollBarEnabled(false);
        view.findViewById(R.id.empty_view);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced for the application
     * context.
     */
    protected void requestRank(Map<String, String> params) {
        if (rankRequest == null) {
            rankRequest = new SummaryLogic(getActivity().getApplicationContext());
        }
        // The reply comes back to handleResponse through a listener that holds this fragment
        // weakly.
        rankRequest.getNewSummaryReportByType(groupNumber, messageType, params, new WeakRefResponseListener(this));
    }

    protected abstract Map<String, String> buildParams(ReportItem reportItem);

    protected void showRankData(ReportData rankData) {
        if (rankData.getTable() == null) {
            return;
        }
        // The parameter shadows the field; this line replaces the field with the reply's table.
        this.rankData = rankData.getTable();
        if (this.rankData == null ) {
            return;
        }
        List<ReportData.ReportTable.ReportRow> datas = this.rankData.getDatas();
        // With no data rows, the list shown holds only the header row.
        if (datas == null) {
            datas = new ArrayList<ReportData.ReportTable.ReportRow>();
        }
        ReportData.ReportTable.ReportRow reportRow = new ReportData.ReportTable.ReportRow();
        reportRow.list = getReportItems();
        reportRow.title = this.rankData.getTitle();
        // The header goes in at index 0, so data rows start at position 1. For example, three rows
        // become four items with the header first.
        datas.add(0, reportRow);
        adapter.setItems(datas);
        adapter.notifyDataSetChanged();
    }

    protected abstract List<ReportItem> getReportItems();


    @Override
    public void bindItem(RankAdapter2.ItemViewHolder holder, int position) {
        // Columns are read by fixed index, so each data row needs at least four: 0 for numberView,
        // 1 for the icon, 2 for keyView and 3 for valueView.
        List<String> columns = adapter.items.get(position).getColumns();
        String index = columns.get(0);
        // An empty index is shown as two spaces rather than as nothing.
        holder.numberView.setText(StringUtils.isEmpty(index) ? "  " : index);
        holder.keyView.setText(columns.get(2));
        holder.valueView.setText(columns.get(3));
        ImageLoaderUtils.displayIcon(holder.iconView, columns.get(1));
        // Only the final row gets the background without a divider. With five items, that is
        // position 4.
        if (position == adapter.items.size() - 1) {
            UIAction.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider);
        }
    }

    @Override
    public void bindHeader(RankAdapter2.HeaderViewHolder holder, int position) {
        ReportData.ReportTable.ReportRow reportRow = adapter.items.get(position);
        String title = reportRow.title;
        holder.titleView.setText(StringUtils.nullToEmpty(title));
        // The header's filter list is bound here; bindSubList makes the header visible only if
        // that list is non-empty.
        bindSubList(reportRow.list, holder.switchList, getActivity(), holder.rootView);
    }

    protected int getLayoutRes() {
        return R.layout.rank_layout;
    }

    protected void bindSubList(List<ReportItem> list, RecyclerView switchList, Context context, View rootView) {
        if (switchList == null || list == null || list.isEmpty()) {
            return;
        }
        // The filter adapter is created and attached only on the first bind after the view is
        // created. Later binds keep its original list, so a list from a later bind is not shown.
        // The click listener is reassigned on every bind.
        if (itemAdapter == null) {
            itemAdapter = new FilterAdapter(list, context);
            itemClickListener = new RankListFragment.FilterClickListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                switchList.setAdapter(itemAdapter);
            }
        }
        itemAdapter.setOnItemClickListener(itemClickListener);
        rootView.setVisibility(View.VISIBLE);
    }

    private class FilterClickListener implements FilterAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position, List<ReportItem> list) {
            // The tapped item is marked selected before the new request, and the subclass's
            // buildParams turns it into the query parameters.
            itemAdapter.setSelectedPosition(position);
            ReportItem reportItem = list.get(position);
            requestRank(buildParams(reportItem));
        }
    }
}
