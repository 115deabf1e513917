/*
 * Shows a paged list of periodicals for one type, filtered by a search bar shown as the list
 * header. requestSearchList sends the type id, the current page and an optional name keyword to a
 * per-user, per-group path. Response 7951 fills the adapter: page 1 replaces the list and later
 * pages are appended. The page number advances only while more pages exist. Changing or clearing
 * the search text, or a local "search_update" broadcast, resets to page 1, and load-more requests
 * the next page. Response 7944 opens a book screen, and the right title button opens the group
 * screen.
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
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.Map;

@FragmentName("PeriodicalSearchFragment")
public class PeriodicalSearchFragment extends WithKVRecycleViewFragment<PeriodicalPage.Periodical>
        implements SearchBar.OnSearchListener, BaseQuickAdapter.RequestLoadMoreListener {


    private String msgType;
    private BookLogic periodicalManager;

    private String typeId;
    private String typeName;
    /**
     * The page that the next request will ask for; it starts at 1 and moves forward only after a
     * successful response that reports a next page.
     */
    private Integer currentPage = 1;

    /**
     * Empty means no "name" filter is sent.
     */
    private String keyword = "";
    /**
     * Computed once in onCreate from the current user and the group number in GroupSession.
     */
    private String requestPath;
    private Response.ResponseListener responseListener;

    /**
     * BookLogic is created on first use with the app instance. typeId and currentPage are always
     * sent, and "name" only when a keyword is set.
     */
    private void requestSearchList() {
        if (periodicalManager == null) {
            periodicalManager = new BookLogic(MGApp.getInstance());
        }
        Map<String, String> map = new HashMap<>();
        map.put("typeId", typeId);
        map.put("currentPage", String.valueOf(currentPage));
        if (StringUtils.isNotEmpty(keyword)) {
            map.put("name", keyword);
        }
        periodicalManager.requestSchoolPeriodical(requestPath, map,
                createWeakResponseListener());
    }

    /**
     * Returns the same WeakRefResponseListener on every call, creating it on first use.
     */
    @Override
    public Response.ResponseListener createWeakResponseListener() {
        if (responseListener == null) {
            responseListener = new WeakRefResponseListener(this);
        }
        return responseListener;
    }


    @Override
    protected void handleResponse(Response response) {
        Request requestInfo = response.getRequestInfo();
        // Runs for every response, including those passed to super, so no loading dialog is left
        // showing.
        dismissLoading();
        if (7951 == requestInfo.getRequestId()) {
            PeriodicalPage page = (PeriodicalPage) response.getData();

            // A missing page or a code other than 1 shows the server message and marks load-more
            // as failed, so currentPage stays the same and a retry asks for the same page.
            if (page == null || 1 != page.getCode()) {

                UIAction.showResponseMessage(PeriodicalSearchFragment.this, getActivity(), response, 0);
                adapter.loadMoreFail();
            } else {
                // For example, a new search requests page 1, which replaces the list; if
                // hasNextPage is true, currentPage becomes 2, and the next load-more appends page
                // 2.
                if (1 == currentPage) {

                    adapter.setNewData(page.getPeriodicals());
                } else {
                    adapter.addData(page.getPeriodicals());
                }

                adapter.loadMoreComplete();
                if (page.isHasNextPage()) {
                    currentPage++;
                } else {
                    adapter.loadMoreEnd();
                }
            }
        } else if (7944 == requestInfo.getRequestId()) {
            // A successful book response is passed as JSON, along with msgType, to NormalActivity.
            BookPage page = (BookPage) response.getData();
            if (page == null || 1 != page.getCode()) {
                UIAction.showResponseMessage(PeriodicalSearchFragment.this, getActivity(), response, 0);
            } else {
                BookPage.BookInfo bookInfo = page.getBook();
                String info = bookInfo.toJsonString();
                startActivity(NormalActivity.createBookIntent(
                        getActivity(),
                        info, msgType
                ));
            }
        } else {
            super.handleResponse(response);
        }
    }


    /**
     * Opens the group screen for the session's current group with this list's msgType.
     */
    @Override
    protected void onRightImageButtonClick(View v, int position) {
        startActivity(
                NormalActivity.createGroupIntent(getActivity(),
                        GroupSession.getGroupId2(),
                        GroupSession.getGroupNumber(),
                        GroupSession.getGroupName(),
                        msgType
                )
        );
    }


    @Override
    public void onLocalBroadcast(Intent intent) {
        String action = intent.getAction();
        // The broadcast re-requests from page 1 with the current keyword.
        if ("cn.soldalix.school.action.search_update".equals(action)) {
            currentPage = 1;
            requestSearchList();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestSearchList();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the broadcast handled in onLocalBroadcast; requestPath is also set here
        // because the first request in onActivityCreated needs it.
        registerLocalActions(new String[]{"cn.soldalix.school.action.search_update"});
        requestPath = Utility.getRemoteId(getActivity(), getCurrentUserId(), GroupSession.getGroupNumber());
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgType = bundle.getString("msg_type");
            typeName = bundle.getString("type_name");
            typeId = bundle.getString("type_id");
        }

    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads the item from the field adapter rather than the parameter, then opens the detail
        // screen with that periodical's id.
        String typeId = ((PeriodicalPage.Periodical) this.adapter.getData().get(position)).getId();
        Intent intent = AlmsBookDetailFragment.createIntent(
                getActivity(),
                msgType, typeId);
        startActivity(intent);

    }

    @Override
    public void onLoadMoreRequested() {
        requestSearchList();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.title_query);
        setSubTitle(typeName);
        UIAction.setTitleRightImageBtn(view, R.drawable.ico_scan_normal, this);
        // Load-more is turned on before the search header is added; the listener is bound to the
        // recycler view so scrolling to the end calls onLoadMoreRequested.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(this, recyclerView);
        //设置搜索头部
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View headView = layoutInflater.inflate(R.layout.search_bar, getRecyclerView(), false);
        SearchBar searchBar = (SearchBar) headView.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        getAdapter().addHeaderView(headView);

    }

    /**
     * The extra keys match those read in onCreate.
     */
    public static Intent newIntent(Context context, String msgType, String typeId, String typeName) {
        Intent intent = BaseFragment.createIntent(context, PeriodicalSearchFragment.class);
        intent.putExtra("msg_type", msgType);
        intent.putExtra("type_id", typeId);
        intent.putExtra("type_name", typeName);
        return intent;
    }

    /**
     * Each row shows the periodical name as the key and its publisher field as the value.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, PeriodicalPage.Periodical item) {

        holder.setText(R.id.key, item.getName());
        holder.setText(R.id.value, item.getBookConcern());
    }

    /**
     * Every text change sends a new page-1 request with the new keyword.
     */
    @Override
    public void onSearchTextChanged(SearchBar bar, String newText) {
        keyword = newText;
        currentPage = 1;
        requestSearchList();
    }

    @Override
    public void onSearchCleared(SearchBar bar) {
        keyword = "";
        currentPage = 1;
        requestSearchList();
    }
}
