/*
 * Shows a ranked list for one group and message type. onCreate reads the group, type and optional
 * start and end dates from the arguments into a parameter map, and onViewCreated builds the
 * adapter and RecyclerView and then sends the request. A successful reply with id 10507 goes to
 * renderRankData, which hands the item list to the adapter, inserting the table title as an extra
 * entry at position 0 when there is one. The fragment is also the adapter's callback: it picks
 * each row's view type and binds header and item rows from that same list.
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RankAdapter2;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜
 */
@FragmentName("SummaryLeaderboardFragment")
public class SummaryLeaderboardFragment extends BaseFragment2
        implements RankAdapter2.AdapterCallback,
                    RankAdapter2.ItemClickListener {

    /**
     * Read from the arguments in onCreate and sent with the leaderboard request.
     */
    private String groupNumber;
    private String messageType;

    /**
     * Created on first use by getSummaryLogic and reused after that.
     */
    private SummaryLogic leaderboardRequest;

    /**
     * Table from the last successful reply; rankItems is the list given to the adapter, including
     * any inserted title entry.
     */
    private ReportData.ReportTable rankBoard;
    private List<ReportData.RankEntry> rankItems;

    private String startTime;
    private String endTime;

    /**
     * Built once in onCreate: reportType is fixed at "1", and startDate and endDate are added only
     * when they are non-empty.
     */
    private HashMap<String, String> requestParams;

    private RankAdapter2<ReportData.RankEntry> sectionAdapter;
    private View emptyView;

    /**
     * Builds the logic object from the application context; getActivity() must be non-null on the
     * first call.
     */
    private SummaryLogic getSummaryLogic() {
        if (leaderboardRequest == null) {
            leaderboardRequest = new SummaryLogic(getActivity().getApplicationContext());
        }
        return leaderboardRequest;
    }

    /**
     * Calls initHandler before sending; the reply comes back to handleResponse as request id
     * 10507.
     */
    private void requestLeaderboard() {
        initHandler();
        SummaryLogic placeOrderRequest = getSummaryLogic();
        // 获取排行榜数据
        placeOrderRequest.getNewSummaryReportByType(groupNumber, messageType, requestParams
                , new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rank_layout, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached, and returning here keeps
        // getActivity() and the views from being used then.
        if (!isAdded()) {
            return;
        }

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();

        switch (requestId) {
            // A null body or a code other than 1 shows the response message; otherwise the rows
            // are rendered.
            case 10507: {
                ReportData data = (ReportData) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    renderRankData(data);
                }
            }
            break;

            default:
                super.handleResponse(response);
        }
    }

    /**
     * Entries with a non-empty title are headers (type 0) and all others are items (type 1);
     * before any items are set it returns 1. For example, a titled table with three ranks gives
     * types 0, 1, 1, 1, because the inserted first entry carries only the title.
     */
    @Override
    public int getItemViewType(int position) {

        if (sectionAdapter.items == null) {
            return 1;
        }
        if (!StringUtils.isEmpty(sectionAdapter.items.get(position).getTitle())) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments.
        Bundle b = getArguments();
        groupNumber = b.getString("group_number");
        messageType = b.getString("message_type");
        startTime = b.getString("start_time");
        endTime = b.getString("end_time");

        requestParams = new HashMap<>();
        requestParams.put("reportType","1");
        // With a start time but an empty end time, the map is {reportType=1, startDate=start}.
        if (!StringUtils.isEmpty(startTime)) {
            requestParams.put("startDate",startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            requestParams.put("endDate",endTime);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shown when the reply has no table or no rows.
        emptyView = view.findViewById(R.id.empty_view);

        Utility.hideTitleBar(view, getActivity());

        sectionAdapter = new RankAdapter2<ReportData.RankEntry>();
        sectionAdapter.setCallback(this);
        sectionAdapter.setItemClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // The layout manager and adapter are attached only on API level 9 and above.
        if (Build.VERSION.SDK_INT >= 9) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(sectionAdapter);
        }

        recyclerView.setVerticalScrollBarEnabled(false);

        // Sent only after sectionAdapter and emptyView exist, because renderRankData writes to
        // both.
        requestLeaderboard();
    }

    /**
     * When the table or its item list is null or empty, shows the empty view and leaves the
     * adapter as it was; otherwise hides the empty view and shows the rows.
     */
    private void renderRankData(ReportData datas) {

        rankBoard = datas.getTable();

        if (rankBoard == null) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        rankItems = rankBoard.getItems();
        if (rankItems == null ||  rankItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        emptyView.setVisibility(View.GONE);

        // The title entry goes in at index 0 of the list from getItems, pushing every rank down
        // one position: five ranks become six rows with the header first.
        if (!StringUtils.isEmpty(rankBoard.getTitle())) {
            ReportData.RankEntry entry = new ReportData.RankEntry();
            entry.setTitle(StringUtils.nullToEmpty(rankBoard.getTitle()));
            rankItems.add(0, entry);
        }

        sectionAdapter.setItems(rankItems);
        sectionAdapter.notifyDataSetChanged();
        return;
    }

    /**
     * Null rank, name, value and avatar show as empty text. The last row gets the background
     * without a divider: with four rows, position 3 has none and positions 0 to 2 have one.
     */
    @Override
    public void bindItem(RankAdapter2.ItemViewHolder holder, int position) {

        ReportData.RankEntry item = sectionAdapter.items.get(position);
        holder.numberView.setText(StringUtils.nullToEmpty(item.getRank()));
        holder.keyView.setText(StringUtils.nullToEmpty(item.getName()));
        holder.valueView.setTextColor(getResources().getColor(R.color.list_section_text));
        holder.valueView.setText(StringUtils.nullToEmpty(item.getValue()));
        ImageLoaderUtils.displayIcon(holder.iconView, StringUtils.nullToEmpty(item.getAvatar()));

        if (position == sectionAdapter.items.size() - 1) {
            UIAction.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider_none);
        } else {
            UIAction.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_pref_item_divider);
        }
    }

    /**
     * Header rows show only the title of the entry at that position.
     */
    @Override
    public void bindHeader(RankAdapter2.HeaderViewHolder holder, int position) {

        ReportData.RankEntry entry = sectionAdapter.items.get(position);

        holder.titleView.setText(StringUtils.nullToEmpty(entry.getTitle()));
    }


    /**
     * Item clicks are received but trigger nothing.
     */
    @Override
    public void onItemClick(RankAdapter2.ItemViewHolder holder, int position) {

    }
}
