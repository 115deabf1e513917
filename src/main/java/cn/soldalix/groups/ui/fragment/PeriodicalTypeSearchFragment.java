/*
 * Shows the periodical catalog for the current group and filters it locally by name from a search
 * bar placed in the list header. onCreate works out catalogId and reads the message type from the
 * arguments, and onActivityCreated then calls loadData. handleResponse keeps the full result in
 * periodicalItems and gives it to the adapter. filter and onSearchCleared switch the adapter
 * between a filtered copy and that full list. Tapping an entry opens PeriodicalSearchFragment for
 * its id, and the right title button opens a group screen with the same message type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 期刊目录查询
 */
@FragmentName("PeriodicalTypeSearchFragment")
public class PeriodicalTypeSearchFragment extends WithKVRecycleViewFragment<PeriodicalPage.Periodical> implements SearchBar.OnSearchListener {

    /**
     * Set in onCreate from the current user and group number, so it is ready before loadData runs
     * in onActivityCreated.
     */
    private String catalogId;
    private BookLogic periodicalLogic;
    /**
     * Comes from the "msg_type" argument and stays null when there are no arguments. It is passed
     * on to both screens this fragment opens.
     */
    private String messageType;
    /**
     * Full, unfiltered list from the last successful response. It is null until a response
     * arrives, and then filter does nothing and onSearchCleared hands the adapter null.
     */
    private List<PeriodicalPage.Periodical> periodicalItems;

    /**
     * Keeps entries whose name contains the text, case-sensitive. For example, with "Math Weekly"
     * and "Physics" and the text "Math", only the first stays. Empty text returns without touching
     * the adapter, so the previous result stays on screen.
     */
    private void filter(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        if (Utility.isCollectionEmpty(periodicalItems)) {
            return;
        }
        ArrayList<PeriodicalPage.Periodical> filterData = new ArrayList<>();
        for (PeriodicalPage.Periodical periodical : periodicalItems) {
            String name = periodical.getName();
            if (name.contains(text)) {
                filterData.add(periodical);
            }
        }
        filterData.trimToSize();
        // Only the adapter gets the filtered copy. periodicalItems stays whole so onSearchCleared
        // can restore it. If nothing matches, an empty list is shown.
        adapter.setNewData(filterData);
    }

    private void loadData() {
        // The logic object is created on the first call and reused by later calls.
        if (periodicalLogic == null){
            periodicalLogic = new BookLogic(MGApp.getInstance());
        }
        // Sends no extra query parameters. The weak listener routes the result back into
        // handleResponse.
        periodicalLogic.requestSchoolPeriodical(catalogId, new HashMap<String, String>(), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 7951 is handled here. Every other response goes to the base class.
        if (7951 == response.getRequestInfo().getRequestId()) {
            PeriodicalPage periodicalPage = (PeriodicalPage) response.getData();
            // A null page, or a code other than 1, counts as failure and is shown as a message.
            // periodicalItems then keeps its earlier value.
            if (periodicalPage == null || 1 != periodicalPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            periodicalItems = periodicalPage.getPeriodicalTypes();
            // On an empty result the adapter is not updated. refreshEmptyState shows the empty
            // state instead.
            if (Utility.isCollectionEmpty(periodicalItems)) {
                refreshEmptyState();
                return;
            }
            adapter.setNewData(periodicalItems);
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int position) {
        startActivity(NormalActivity.createGroupIntent(getActivity(),
                GroupSession.getGroupId2(),
                GroupSession.getGroupNumber(),
                GroupSession.getGroupName(),
                messageType));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        catalogId = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        Bundle arguments = getArguments();
        if (arguments != null) {
            messageType = arguments.getString("msg_type");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter, not from periodicalItems, so the position matches the list
        // currently shown, which may be filtered.
        List<PeriodicalPage.Periodical> data = this.adapter.getData();
        PeriodicalPage.Periodical periodical = data.get(position);
        String id = periodical.getId();
        // Entries without an id open nothing.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        startActivity(PeriodicalSearchFragment.newIntent(getActivity(), messageType, id, periodical.getViewName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.title_query);
        UIAction.setRightTitleImageButton(view, R.drawable.ico_scan_normal, this);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The RecyclerView is passed only for layout params. The header is not attached until
        // addHeaderView.
        View headerView = inflater.inflate(R.layout.search_bar, getRecyclerView(), false);
        SearchBar searchBar = headerView.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        // The search bar sits in the list header. Typing calls onSearchTextChanged and clearing calls
        // onSearchCleared.
        getAdapter().addHeaderView(headerView);
    }

    public static Intent newIntent(Context context, String messageType) {
        Intent intent = BaseFragment.createIntent(context, PeriodicalTypeSearchFragment.class);
        // Uses the same "msg_type" key that onCreate reads from the arguments.
        intent.putExtra("msg_type", messageType);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, PeriodicalPage.Periodical periodical) {
        // The key column shows the display name and the value column shows the periodical count.
        helper.setText(R.id.key, periodical.getViewName());
        helper.setText(R.id.value, periodical.getPeriodicalCount());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_periodical_search_type;
    }

    @Override
    public void onSearchTextChanged(SearchBar bar, String text) {
        filter(text);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Puts back the full stored list after a search is cleared.
        adapter.setNewData(periodicalItems);
    }
}
