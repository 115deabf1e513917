/*
 * Shows a paged, searchable list of schools and returns the tapped one as the "data" parcelable
 * extra. loadSchools stores the keyword and page, then requests schools with optional "name" and
 * "currentPage" arguments. handleResponse, for request 3874, replaces the list when the stored
 * page is 1 and appends otherwise. It then stores the page the server reports and tells the
 * adapter whether more pages follow. Load-more repeats the stored keyword and page, while search
 * and clearing restart at page 1.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.PreferenceListFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.List;

@FragmentName("SelectPesSchoolsFragment")
public class SelectPesSchoolsFragment extends PreferenceListFragment implements BaseQuickAdapter.RequestLoadMoreListener,
        SearchBar.OnSearchListener, SearchBar.OnUserSearchListener {

    private SearchBar searchBar;
    public String searchKeyword;
    /**
     * Page to request next; after each response it holds the server's getCurrentPage value, which
     * onLoadMoreRequested sends unchanged.
     */
    public int currentPage = 1;
    /**
     * Created in onActivityCreated before the first loadSchools call, which depends on it.
     */
    private CRMRequestSender groupService;

    /**
     * 创建本Fragment的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, SelectPesSchoolsFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHandler runs before the first request is sent.
        initHandler();
        groupService = new CRMRequestSender(getAppContext());
        loadSchools(null, currentPage);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Rows hold PesSchool items, so the cast gives the school that is passed back to
        // OpenAnAccountExecuteFragment.
        GroupResp.PesSchool item = (GroupResp.PesSchool) this.adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("data", item);
        finishWithResult(intent);
    }

    public void loadSchools(@Nullable String searchKeyword, int currentPage) {
        this.currentPage = currentPage;
        // Only page 1 shows the progress dialog; handleResponse dismisses it for every page.
        if (currentPage == 1) {
            showProgress(R.string.loading_data);
        }

        HashMap<String, String> args = new HashMap<>();
        // The keyword is stored even when null, so a later load-more repeats the same filter.
        this.searchKeyword = searchKeyword;
        // With no keyword the "name" argument is left out and all schools are requested.
        if (StringUtils.isNotEmpty(searchKeyword)) {
            args.put("name", searchKeyword);
        }
        args.put("currentPage", String.valueOf(currentPage));
        groupService.getPesSchools(args, new WeakRefResponseListener(this));
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 3874) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        GroupResp groupResponse = (GroupResp) response.getData();
        List<GroupResp.PesSchool> schools = groupResponse.schools;
        // The stored page decides the merge: a search for page 1 replaces old rows, while
        // load-more from page 2 appends to them.
        if (currentPage == 1) {
            adapter.setNewData(schools);
        } else {
            adapter.addData(schools);
        }
        currentPage = groupResponse.getCurrentPage();
        // More pages only when hasNextPage equals Constants.EnableState.enabled; any other value,
        // including null, ends load-more.
        if (Constants.EnableState.enabled.equals(groupResponse.getHasNextPage())) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter.setEnableLoadMore(true);
        // Scrolling to the end of recyclerView calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
        searchBar = (SearchBar) findViewByIdSafe(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        searchBar.setUserSearchListener(this);
        UIAction.setTitleText(this, R.string.relevance_school);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recycler_view;
    }

    @Override
    public void onLoadMoreRequested() {
        loadSchools(searchKeyword, currentPage);
    }

    @Override
    public void onSearch(SearchBar searchBar, String key) {
        // A new keyword always restarts at page 1 so the old results are replaced.
        loadSchools(key, 1);
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        searchKeyword = null;
        loadSchools(null, 1);
    }

    @Override
    public void onUserSearch(SearchBar searchBar, String key) {

    }
}
