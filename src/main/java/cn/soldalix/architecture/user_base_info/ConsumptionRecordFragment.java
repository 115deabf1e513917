/*
 * Shows a user's consumption records page by page, grouped by month in a sectioned list.
 * onActivityCreated creates the request sender and loads the first page. onLoadMoreRequested
 * raises the page number and sets isLoadingMore, so the next reply is appended instead of
 * replacing the list. handleResponse flattens each month into a header row followed by its
 * records, then uses pageNum to keep further loading enabled or to stop it.
 */
package cn.soldalix.architecture.user_base_info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BandRequestSender;
import cn.soldalix.groups.logic.transport.data.TradeDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ConsumptionRecordFragment")
public class ConsumptionRecordFragment extends RVSectionAndContentFragment<TradeDetailResp.TradeMonth.TradeRecord> implements BaseQuickAdapter.RequestLoadMoreListener {
    @SimpleAutowire("userId")
    Long userId;
    /**
     * Read from the "title" argument; newInstance always stores false, which hides the title bar.
     */
    private boolean showTitle;

    @SimpleAutowire("userName")
    String userName;

    private String schoolId;

    /**
     * Starts at 1 and is raised before each load-more request; this class never resets it.
     */
    int page = 1;
    /**
     * Set in onLoadMoreRequested and not cleared in this class, so every reply after the first
     * load-more is appended.
     */
    private boolean isLoadingMore;

    public static ConsumptionRecordFragment newInstance(String userName,Long userId,String schoolId) {
        Bundle args = new Bundle();
        args.putString("userName",userName);
        // putLong takes a primitive, so userId is unboxed here.
        args.putLong("userId",userId);
        args.putBoolean("title", false);
        args.putString("school_id", schoolId);
        ConsumptionRecordFragment fragment = new ConsumptionRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        showTitle = bundle.getBoolean("title");
        schoolId = bundle.getString("school_id");

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_consume_record;
    }

    @Override
    protected boolean hasSections() {
        return true;
    }

    private BandRequestSender consumptionService;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!showTitle) {
            View titleBar = view.findViewById(R.id.title_bar);
            titleBar.setVisibility(View.GONE);
        }
        // Title and subtitle are set even when the bar is hidden; a null userName becomes an empty
        // subtitle.
        UIAction.setTitleText(this, R.string.consume);
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(userName));
        refreshEmptyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        // Created here, before loadRecords, because loadRecords calls through it.
        consumptionService = new BandRequestSender(getActivity().getApplicationContext());
        loadRecords();
    }

    @Override
    protected boolean onProgressCancel() {
        return true;
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, TradeDetailResp.TradeMonth.TradeRecord record) {
        super.onItemChanged(holder, record);
        // For the synthetic header rows, remark holds the month text.
        holder.setText(R.id.section_title,record.remark);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, TradeDetailResp.TradeMonth.TradeRecord item) {
        super.bindItem(holder, item);
        holder.setText(R.id.consume_location, item.remark);
        holder.setText(R.id.time, item.tradeTime);
        holder.setText(R.id.amount, item.amount);
        String balance = item.balance;
        // With no balance, the balance_fmt string is shown in its place.
        holder.setText(R.id.balance, balance == null ? getString(R.string.balance_fmt) : balance);
        holder.setText(R.id.type, item.card);
    }

    @Override
    protected void handleResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();

        switch (requestId) {
            case 12038: {

                TradeDetailResp data = (TradeDetailResp) response.getData();
                List<TradeDetailResp.TradeMonth> details = data.details;
                // With no months, the empty view is shown and a pending load-more is ended.
                if (Utility.isEmpty(details)) {
                    ViewUtil.setVisible(adapter.getEmptyView().findViewById(R.id.empty_view));
                    if (isLoadingMore) {
                        adapter.loadMoreEnd();
                    }
                } else {
                    // Example: two months with 3 and 2 records give 7 rows: a header, 3 records, a
                    // header, 2 records.
                    List<TradeDetailResp.TradeMonth.TradeRecord> list = new ArrayList();
                    for (TradeDetailResp.TradeMonth section : details) {
                        TradeDetailResp.TradeMonth.TradeRecord tradeRecord = new TradeDetailResp.TradeMonth.TradeRecord();
                        // itemType 1 marks the row as a month header, and its remark carries the
                        // month for onItemChanged.
                        tradeRecord.itemType = 1;
                        tradeRecord.remark = section.month;
                        list.add(tradeRecord);

                        list.addAll(section.records);

                    }
                    // A load-more reply appends to the rows already shown; otherwise the list is
                    // replaced.
                    if (isLoadingMore){
                        adapter.addData(list);
                    }else {
                        adapter.setNewData(list);
                    }

                    Integer maxPage = data.pageNum;
                    // Example: pageNum 3 completes this load and keeps the listener attached; null
                    // or 0 ends loading and removes the listener.
                    if (maxPage!=null&&maxPage>0){
                        adapter.loadMoreComplete();
                        adapter.setOnLoadMoreListener(this,recyclerView);
                    }else {
                        adapter.loadMoreEnd();
                        adapter.setOnLoadMoreListener(null,recyclerView);
                    }
                    break;
                }
            }

            break;
            default:
                super.handleResponse(response);
                break;
        }

    }

    private void loadRecords() {
        consumptionService.getConsumptionRecords(userId, schoolId, page, new WeakRefResponseListener(this));

    }

    @Override
    public void onLoadMoreRequested() {
        // The flag and page number are updated before the request, so the reply is treated as a
        // load-more for the new page.
        isLoadingMore = true;
        page++;
        loadRecords();
    }
}
