/*
 * Shows per-state participant counts for a message and lets the user search its participants by
 * keyword, switching between the two lists on one screen. onStart requests the summary (request id
 * 328), whose rows fill AuditStateAdapter, and tapping a row opens PublishEnterAuditListFragment
 * for that state. A non-empty search resets paging, shows the result list and requests page 1
 * (request id 329), and handleResponse fills PrefItemAdapter and keeps pageIndex on the next page
 * to fetch. Clearing the search, or searching with an empty keyword, shows the count list again
 * through setListMode(0).
 */
package cn.soldalix.architecture.publishentry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.publishentry.adapter.PrefItemAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.CountListResp;
import cn.soldalix.groups.logic.transport.data.PageResult;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("PublishEnterAuditStateListFragment")
public class PublishEnterAuditStateListFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,
        SearchBar.OnSearchListener, SearchBar.OnUserSearchListener, MGSwipeRefreshListView.OnRefreshListener {
    /**
     * Holds the per-state count rows through searchAdapter, not the keyword results, which go to
     * pullListView inside listContainer.
     */
    private ListView searchResultList;
    private AuditStateAdapter searchAdapter;
    /**
     * 0 shows the count list and any other value shows the result container; it is changed only
     * through setListMode.
     */
    private int listMode;
    private PrefItemAdapter resultAdapter;
    private CategoryRequest logic;
    private View listContainer;
    private MGSwipeRefreshListView pullListView;
    /**
     * Next page to request on load-more; handleResponse sets it to the reported page plus one.
     */
    private int pageIndex = 1;
    /**
     * Has-next flag from the last page; it starts as enabled and is reset to enabled on each new
     * search.
     */
    private int pageCount = Constants.EnableState.enabled;

    @SimpleAutowire("msg_id")
    private String mMsgId;

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 328) {
            CountListResp cd = (CountListResp) response.getData();
            // A failing code or an empty list leaves the previous counts on screen.
            if (null != cd && cd.getCode() == 1) {
                List<CountListResp.CountItem> datas = cd.getDatas();
                if (Utility.isCollectionNotEmpty(datas)) {
                    searchAdapter.setItems(datas);
                }
            }
        } else if (requestId == 329) {
            PageResult pageResult = (PageResult) response.getData();
            if (pageResult != null && pageResult.getCode() == 1) {
                List<PageResult.PageEntry> datas = pageResult.getDatas();
                if (Utility.isCollectionNotEmpty(datas)) {
                    // Page 1 replaces the result list; later pages are appended to items and the
                    // adapter is told to redraw.
                    if (pageResult.getCurrentPage() == 1) {
                        items = datas;
                        resultAdapter.setItems(items);
                    } else {
                        items.addAll(datas);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
                // The next load-more asks for the page after the one the server reported here.
                pageIndex = pageResult.getCurrentPage() + 1;
                pageCount = pageResult.getHasNextPage();
                // Example: the server reports page 2 with a next page and 10 rows, so pageIndex
                // becomes 3, load-more stays on, and the next onLoadMore requests page 3.
                if (Constants.EnableState.disabled.intValue() != pageCount && !Utility.isCollectionEmpty(datas)) {
                    pullListView.setCanLoadMore(true);
                } else {
                    pullListView.setCanLoadMore(false);
                }
                // Unlike the count response, this completeRefresh runs only when the page response
                // has a non-null result and code 1.
                pullListView.completeRefresh();
            }
        } else {
            super.handleResponse(response);
        }
    }

    // 0 显示统计列表，其他值显示搜索结果列表
    public void setListMode(int mode) {
        this.listMode = mode;
        // The two lists are shown one at a time: whichever one is visible, the other is gone.
        searchResultList.setVisibility(listMode == 0 ? View.VISIBLE : View.GONE);
        listContainer.setVisibility(listMode == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearch(SearchBar sb, String searchText) {
        // A new keyword clears the old results and the paging state before the first request, so
        // rows from an earlier search are not mixed in.
        if (StringUtils.isNotEmpty(searchText)) {
            pageIndex = 1;
            pageCount = Constants.EnableState.enabled;
            pullListView.setCanLoadMore(true);
            if (items != null) {
                items.clear();
            }
            resultAdapter.notifyDataSetChanged();
            setListMode(1);

            keyword = searchText;
            loadData(true);
        } else {
            onSearchCleared(sb);
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar sb, String searchText) {

    }

    @Override
    public void onSearchCleared(SearchBar sb) {
        setListMode(0);
    }

    private List<PageResult.PageEntry> items;
    private String keyword;

    public void loadData(boolean isRefresh) {
        // Without a keyword nothing is requested and the count list is shown instead; passing null
        // works because onSearchCleared does not use its argument.
        if (StringUtils.isEmpty(keyword)) {
            onSearchCleared(null);
            return;
        }
        int p = isRefresh ? 1 : pageIndex;
        // A keyword search passes no state type, unlike the per-state list, which passes one.
        logic.queryParticipantListByPage(mMsgId, null, keyword, p, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
        logic = new CategoryRequest(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both lists, told apart by the parent view: count rows open the
        // per-state list with the row key as its title, and result rows open their URL.
        if (searchResultList == parent) {
            CountListResp.CountItem item = (CountListResp.CountItem) parent.getItemAtPosition(position);
            startActivity(PublishEnterAuditListFragment.createIntent(getActivity(), mMsgId, item.getType(), item.getKey()));
        } else {
            String url = ((PageResult.PageEntry) parent.getItemAtPosition(position)).getUrl();

            Intent in = ViewWebPage.createIntent(getActivity(), null, url);
            ViewWebPage.takeToken(in);
            startActivity(in);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The summary is requested again on each onStart, so the counts reload when the user comes
        // back from a per-state list.
        logic.queryParticipantSummary(mMsgId, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.publish_enter_audit_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        searchResultList = (ListView) findViewByIdSafe(R.id.list);
        SearchBar searchBar = (SearchBar) findViewByIdSafe(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);

        searchAdapter = new AuditStateAdapter(getActivity());
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(this);

        listContainer = findViewByIdSafe(R.id.search_list_view);

        pullListView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // Load-more starts off and is turned on by handleResponse once a page with a next page
        // arrives.
        pullListView.setCanRefresh(false);
        pullListView.setCanLoadMore(false);
        pullListView.setCallPullUpWhileScrollTo(10);
        pullListView.setOnItemClickListener(this);
        pullListView.setOnRefreshListener(this);

        resultAdapter = new PrefItemAdapter(getActivity());
        pullListView.setAdapter(resultAdapter);

        UIAction.setListEmptyView(pullListView.getRefreshableView(), getActivity(), null);
    }

    public static Intent createIntent(Context context, String msgId) {
        Intent intent = BaseFragment.createIntent(context, PublishEnterAuditStateListFragment.class);
        intent.putExtra("msg_id", msgId);
        return intent;
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView refreshView) {
        loadData(false);
    }

    @Override
    public void onRefresh(MGSwipeRefreshListView refreshView) {
        loadData(true);
    }

    /**
     * Binds each count item to a row that shows the state key and its count.
     */
    public static class AuditStateAdapter extends ContextListAdapter<CountListResp.CountItem> {

        public AuditStateAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated once and keeps its view holder as its tag; a recycled row
            // reads the holder back, which avoids calling findViewById again.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.pref_item_a, null);

                holder = new ViewHolder();
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CountListResp.CountItem item = getItem(position);
            holder.keyView.setText(item.getKey());
            // Concatenation turns the count into a String, so setText gets text rather than a
            // numeric argument.
            holder.valueView.setText(item.getCount() + "");
            return convertView;
        }

        public static class ViewHolder {
            public TextView keyView;
            public TextView valueView;
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.publish_enter_audit_list;
    }
}
