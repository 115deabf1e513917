/*
 * Lists a group's schools as customers, searchable by name and paged, and returns the tapped one
 * as the result object. onCreate reads the group_id argument, and onActivityCreated gets the
 * GroupManager and requests page 1 with an empty name. Search text changes and load-more requests
 * both go through loadSchools and share the page, searchKey and refreshing fields. handleResponse
 * uses refreshing to decide whether a page replaces the adapter rows or is appended, and it uses
 * the server's next-page flag to switch load-more on or off.
 */
package app.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.WithSearchBarFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索客户
 */
@FragmentName("SearchCustomerFragment")
public class CustomerSearchFragment extends WithSearchBarFragment<GroupResp.PesSchool> implements BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Set in onActivityCreated and dereferenced by loadSchools, so no query can be sent before
     * that callback runs.
     */
    private GroupManager loader;

    private String searchKey;

    private String groupId;

    /**
     * One-based page number sent with every query. A new search and a search-bar click reset it to
     * 1, and load-more increments it.
     */
    private int page = 1;

    /**
     * True when the next response should replace the rows (first load or new search). False when
     * it should be appended after a load-more request.
     */
    private boolean refreshing = true;

    /**
     * Sends name and page for groupId. A search whose key StringUtils.isNotEmpty rejects sends
     * nothing at all, while a non-search load sends the key even when it is empty.
     */
    private void loadSchools(String key, boolean isSearch){
        Map<String, String> params = new HashMap<>(2);
        params.put("groupId", groupId);
        params.put("page", String.valueOf(page));
        if (!isSearch){
            params.put("name", key);
        } else {
            if (!StringUtils.isNotEmpty(key)){
                return;
            }
            params.put("name", key);
        }
        loader.querySchools(params, createWeakResponseListener());
    }

    /**
     * Last school list received; onSearchBarClick puts it back into the adapter.
     */
    private List<GroupResp.PesSchool> schools;
    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // Only request 381 carries school data here. Request 370 and any other id get nothing
        // beyond the superclass call above.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                break;
            case 370:
                break;
            case 381: {
                GroupResp groupResp = (GroupResp) response.getData();
                schools = groupResp.schools;
                // A null or empty school list clears the rows and load-more after a new search or the
                // first load; otherwise it leaves both the adapter rows and the load-more state as they were.
                if (Utility.isCollectionEmpty(schools)){
                    if (refreshing) {
                        getAdapter().setEnableLoadMore(false);
                        adapter.setNewData(schools);
                    }
                    break;
                }
                getAdapter().setEnableLoadMore(false);
                // A non-null, non-zero hasNextPage means more pages exist. Example: the first load
                // returns page 1 with hasNextPage 1, so the rows are replaced and refreshing turns
                // false; load-more then asks for page 2, whose rows are appended.
                if (groupResp.getHasNextPage() != null && groupResp.getHasNextPage() != 0) {
                    getAdapter().setEnableLoadMore(true);
                    getAdapter().setOnLoadMoreListener(this, recyclerView);
                    if (refreshing) {
                        adapter.setNewData(schools);
                        refreshing = false;
                    } else {
                        adapter.addData(schools);
                    }
                } else {
                    // Load-more was disabled just above, and clearing the listener here stops
                    // further page requests after the last page.
                    getAdapter().setOnLoadMoreListener(null, recyclerView);
                    // A last page reached by load-more is appended. After a new search or the
                    // first load, it replaces the list.
                    if (!refreshing) {
                        adapter.addData(schools);
                    } else {
                        adapter.setNewData(schools);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loader == null){
            loader = GroupManager.getInstance(getAppContext());
        }
        loadSchools("", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null){
            groupId = arg.getString("group_id");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Fetches the tapped school from the fragment's own adapter field, not from the adapter
        // argument.
        setResultObject(this.adapter.getItem(position));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.customer_search_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.txt_customer);
        searchBar.setBackgroundResource(R.color.bg_content);
    }

    /**
     * The group id travels as the group_id extra that onCreate reads back.
     */
    public static Intent newIntent(Context context, String groupId){
        Intent intent = NormalActivityUtil.createFragmentIntent(context, CustomerSearchFragment.class);
        intent.putExtra("group_id", groupId);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, GroupResp.PesSchool item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, item.getKey());
    }

    @Override
    protected int getSearchHintId() {
        return R.string.from_school_resource_title;
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        super.onSearchTextChanged(searchBar, text);
        this.searchKey = text;
        // A new search restarts at page 1, and its response replaces the rows.
        this.page = 1;
        this.refreshing = true;
        loadSchools(text, true);
    }

    @Override
    public void onSearchBarClick(SearchBar searchBar) {
        super.onSearchBarClick(searchBar);
        page = 1;
        adapter.setNewData(schools);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pages with the last search text, or with an empty name when none was typed, so paging
        // after the first load keeps the unfiltered list.
        page++;
        refreshing = false;
        loadSchools(searchKey == null ? "" : searchKey, false);
    }
}
