/*
 * Lets the user pick one CRM user, or the fixed header entry named by R.string.inside_demand, and
 * returns the choice as JSON under the "text" extra of the result Intent. When the activity is
 * created, loadCache finds the group by number for the current user, takes its PId as the query
 * key and shows the users picked earlier from a per-group cache file. A search turns on
 * pull-to-refresh and requests page 1, and pulling up requests the page after pageIndex.
 * handleResponse merges each page into groupList and turns load-more on or off. Picking a user
 * adds it to the cached selection before the fragment finishes.
 */
package cn.soldalix.groups.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.publish.adapter.CrmUserAdapter;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 查询crm学生
 */
@FragmentName("SelectCrmUserFragment")
public class SelectCrmUserFragment extends BaseFragment2 implements AdapterView.OnItemClickListener, View.OnClickListener, MGSwipeRefreshListView.OnRefreshListener, SearchBar.OnSearchListener {

    private SearchBar searchBar;
    private MGSwipeRefreshListView listView;
    private CrmUserAdapter adapter;
    /**
     * Created on first use by getRequestSender, from the application context.
     */
    private CRMRequestSender userLogic;
    // 已选择的成员
    private List<GroupInfo> selectedList;
    // 查询展示的成员
    private List<GroupInfo> groupList;
    private String title;
    private String groupNumber;
    private String groupName;
    private String messageType;
    // 分页使用
    private Integer pageIndex;
    /**
     * Holds the server's hasNextPage value. Null or Constants.EnableState.disabled turns load-more
     * off.
     */
    private Integer pageCount;
    /**
     * The in-flight query, kept so that a new request or onDestroyView can cancel it.
     */
    private Call<GroupDetailResp> groupsCall;
    /**
     * The group's PId from the local group table, sent with every query. loadCache stops early
     * when it is empty.
     */
    private String cacheKey;
    /**
     * Cache file for the selection, built only when groupNumber is non-empty. While it is empty,
     * saveSelected does nothing.
     */
    private String cacheFileName;

    protected int getLayoutId() {
        return R.layout.query_crm_user_list_view;
    }

    private int getTitleResId() {
        return R.string.research_customer;
    }

    private CRMRequestSender getRequestSender() {
        if (userLogic == null) {
            userLogic = new CRMRequestSender(getActivity().getApplicationContext());
        }
        return userLogic;
    }

    private void loadCache() {
        String userId = getCurrentUserId();
        ContentQueries.GroupInfo2 tempGroup =  ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.Group.CONTENT_URI,
                groupNumber, userId);
        // Returns without touching the list when the group is not found locally or has no PId, so
        // refresh keeps its default and nothing is shown.
        if(tempGroup == null){
            return;
        }
        cacheKey = tempGroup.getPId();
        if(StringUtils.isEmpty(cacheKey)) return;

        if(!StringUtils.isEmpty(groupNumber)){
            cacheFileName = CRMRequestSender.getCacheFileName(userId, groupNumber, messageType, "crm_user",
                    null, null, null);
        }
        if(!StringUtils.isEmpty(cacheFileName)) {
            // On a cache hit the stored groups become selectedList. On a miss, selectedList stays
            // as it was, which is often null.
            GroupDetailResp struct = Utility.getContentFromCache(getActivity(), userId, cacheFileName, GroupDetailResp.class);
            if (struct != null) {
                selectedList = struct.getGroups();
            }
        }
        // Refresh is off while the cached selection is shown; onSearch turns it back on.
        listView.setCanRefresh(false);
        // showList ignores a null or empty list, so with no cached selection the list stays empty.
        showList(selectedList);
    }

    //缓存当前已选的crm学生
    private void saveSelected() {
        if(!StringUtils.isEmpty(cacheFileName)) {
            // The selection is stored as a GroupDetailResp so that loadCache can read it back with
            // the same class.
            GroupResp struct = new GroupDetailResp();
            struct.setGroups(selectedList);
            Utility.saveObjectToCache(getActivity(), getCurrentUserId(), cacheFileName, struct);
        }
    }

    private void initViews(View view) {
        final Context context = getActivity();
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        if (StringUtils.isEmpty(title)) {
            title = getString(getTitleResId());
        }
        UIAction.setTitleText(this, title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        view.findViewById(R.id.empty_view);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        //校内需求
        View itemView = LayoutInflater.from(this.getActivity()).inflate(R.layout.pref_item, null);
        TextView keyTV = (TextView) itemView.findViewById(R.id.key);
        keyTV.setText(R.string.inside_demand);
        itemView.setOnClickListener(this);

        listView = (MGSwipeRefreshListView) view.findViewById(R.id.pull_list);
        // The header shifts ListView positions by one against the adapter, and onItemClick undoes
        // that shift.
        listView.getRefreshableView().addHeaderView(itemView);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setCallPullUpWhileScrollTo(0);
        adapter = new CrmUserAdapter(context);
        listView.setAdapter(adapter);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), parent, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        // Every other request id goes to the base class.
        if (requestId != 3868) { //获取crm学生列表
            super.handleResponse(response);
            return;
        }
        GroupDetailResp resp =  (GroupDetailResp)response.getData();
        if (resp != null && resp.getCode() == 1) {
            List<GroupInfo> groupInfos = resp.getGroups();
            // An empty page still completes the refresh and updates the paging fields.
            if(groupInfos == null){
                groupInfos = new ArrayList<>();
            }
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            // A first page (pageIndex null or not positive, as onRefresh leaves it) clears old
            // results, and later pages append. Example: after a refresh pageIndex is null, so page
            // 1 replaces the list. If the server then reports currentPage 1, onLoadMore asks for
            // page 2 and its rows are appended.
            if( pageIndex == null || pageIndex <= 0){
                if(groupList != null) {
                    groupList.clear();
                }
            }
            groupList.addAll(groupInfos);
            // showList skips empty lists, so an empty result is pushed to the adapter here. A
            // non-empty result is set by showList below.
            if (groupList.isEmpty()) {
                adapter.setData(groupList);
                adapter.notifyDataSetChanged();
            }
            // The server's current page is stored as is. onLoadMore requests the page after it.
            pageIndex = resp.getCurrentPage() == null ? 0 : resp.getCurrentPage();
            pageCount = resp.getHasNextPage();
        } else {
            // On failure the paging fields keep their values. After onRefresh they are null, so
            // load-more ends up off.
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }

        // Runs on success and on failure so the refresh indicator stops either way.
        listView.onRefreshComplete();

        // Load-more stays on only when the server gave a hasNextPage value other than disabled.
        if ((pageCount != null && pageCount.intValue() == Constants.EnableState.disabled)
                || (pageCount == null)) {
            listView.setCanLoadMore(false);
            listView.setNoMore(null);
        } else {
            listView.setCanLoadMore(true);
            listView.setLoadMore(null);
        }
        showList(groupList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has built listView and adapter, which loadCache uses.
        loadCache();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else {
            // The header entry is returned with a null id and the localized name, in the same JSON
            // shape as a picked user.
            GroupBaseInfo gi = new GroupInfo();
            gi.setId(null);
            gi.setName(getString(R.string.inside_demand));
            Intent intent = new Intent();
            intent.putExtra("text", JsonUtils.getGson().toJson(gi));
            finishWithResult(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (groupsCall != null) {
            // Cancels any pending query so that no list response is handled for a destroyed view.
            groupsCall.cancel();
        }

        if(groupList != null){
            groupList.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        // Header rows count in the ListView position but not in the adapter, so they are
        // subtracted. Example: with the one header, tapping list position 3 gives adapter item 2.
        position -= lv.getHeaderViewsCount();
        final GroupInfo item = adapter.getItem(position);
        if(selectedList == null){
            selectedList = new ArrayList<>();
        }
        // contains relies on GroupInfo equality. A user already selected is not added again, and
        // the cache is rewritten only when the list changed.
        if(!selectedList.contains(item)) {
            selectedList.add(item);
            saveSelected();
        }
        // The tapped user is returned whether or not it was new to the selection.
        Intent intent = new Intent();
        intent.putExtra("text", JsonUtils.getGson().toJson(item));
        finishWithResult(intent);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * 分页请求
     */
    private void requestGroups(String name, Integer pageIndex) {
        // Cancelling the previous call first keeps only the latest search or page in flight.
        initHandler();
        if (groupsCall != null) {
            groupsCall.cancel();
        }
        groupsCall = getRequestSender().queryCrmUsers(getCurrentUserId(),
                cacheKey, name,
                groupNumber, messageType,
                pageIndex,  new WeakRefResponseListener(this));
    }

    private void showList(List<GroupInfo> mUserInfos){
        if (mUserInfos == null || mUserInfos.isEmpty()) {
            return;
        }
        listView.setVisibility(View.VISIBLE);
        listView.requestLayout();
        adapter.setData(mUserInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * 搜索
     */
    @Override
    public void onSearch(SearchBar searchBar, String newText) {
        // Each search starts over from page 1 through onRefresh.
        listView.setCanRefresh(true);
        onRefresh(listView);
    }

    /**
     * 清空搜索内容时，显示已选择的人员
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Drops the search results and hides the load-more footer before the cached selection is
        // shown. With no selection, showList changes nothing.
        if (groupList != null) {
            groupList.clear();
        }
        listView.setCanRefresh(false);
        listView.getFooterLoadingView().setVisibility(View.GONE);
        showList(selectedList);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(MGSwipeRefreshListView v) {
        // Reads the search text again so the next page uses the current query. If no page has been
        // loaded yet, it asks for page 1.
        requestGroups(searchBar.getEditText().getText().toString(), pageIndex == null ? 1 : pageIndex + 1);
    }

    /**
     * 下拉刷新，从第一页重新查询
     */
    @Override
    public void onRefresh(MGSwipeRefreshListView v) {
        String newText = searchBar.getEditText().getText().toString();
        // Clearing both paging fields makes handleResponse treat the reply as a first page.
        pageIndex = null;
        pageCount = null;
        requestGroups(newText, 1);
    }
}
