/*
 * Shows a paged, keyword-searchable list of books for the current group in a recycler view with a
 * search bar header. loadBooks posts the type value, the page number and any keyword to a search
 * URL built in onCreate. handleResponse either replaces the list on page 1 or appends to it, and
 * advances currentPage only while the reply reports more. Searching, clearing the search and the
 * search_update local broadcast all reset currentPage to 1 before reloading, while load-more
 * requests reuse the current page. Tapping a row opens that book's detail screen, and the
 * title-bar button opens a scan screen for the group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.architecture.comm.BaseRecyclerFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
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

@FragmentName("BookSearchFragment")
public class BookSearchFragment extends BaseRecyclerFragment<BookPage.BookInfo> implements  SearchBar.OnSearchListener
          ,  BaseQuickAdapter.RequestLoadMoreListener {


    /**
     * Read from the type_name argument and shown as the subtitle.
     */
    private String typeName; //消息类型名称
    /**
     * Read from the message_type argument and passed to the detail and scan screens.
     */
    private String messageType; //消息类型
    /**
     * Read from the value argument and sent as the value request parameter.
     */
    private String messageTypeName;
    /**
     * Built once in onCreate from the user id and the current group number.
     */
    private String searchUrl;


    /**
     * Created on the first load from the application instance.
     */
    private BookLogic bookLogic;
    /**
     * Cached so that every request reuses one listener object.
     */
    private Response.ResponseListener listener;
    /**
     * The next page to request; starts at 1 and advances only after a successful reply that
     * reports more.
     */
    private Integer currentPage=1; //当前页
    /**
     * An empty keyword means no name parameter is sent.
     */
    private String keyword = ""; //搜索关键字

    private void loadBooks(){
        if (bookLogic==null){
            bookLogic=new BookLogic(MGApp.getInstance());
        }
        Map<String,String> params=new HashMap<>();
        params.put("value",messageTypeName);
        params.put("currentPage",String.valueOf(currentPage));
        if (StringUtils.isNotEmpty(keyword)){
            params.put("name",keyword);
        }
        bookLogic.requestSchoolBook(searchUrl,params,createWeakResponseListener());
    }



    @Override
    public Response.ResponseListener createWeakResponseListener() {
        if (listener==null) {
            listener= new WeakRefResponseListener(this);
        }
        return listener;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 7956:
                BookPage book = (BookPage) response.getData();
                // On failure the page is not advanced, so the next load-more asks for the same
                // page again.
                if (book==null|| 1!=book.getCode()){
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    adapter.loadMoreFail();
                }else {
                    // Example: page 1 with more sets currentPage to 2, and the next load-more
                    // appends page 2 to the existing rows.
                    if (1==currentPage){
                        adapter.setNewData(book.getBooks());
                    }else {
                        adapter.addData(book.getBooks());
                    }
                    adapter.loadMoreComplete();
                    if (book.hasMore()){
                        currentPage++;
                    }else {
                        adapter.loadMoreEnd();
                    }
                }
                break;
             default:
                 super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        startActivity(NormalActivity.newScanIntent(getActivity(), GroupSession.getGroupId2(),GroupSession.getGroupNumber(),GroupSession.getGroupName(),messageType));
    }

    @Override
    public void onLocalBroadcast(Intent intent) {
        // The update broadcast reloads from page 1 with the current keyword.
        if ("cn.soldalix.school.action.search_update".equals(intent.getAction())){
            currentPage = 1;
            loadBooks();
        }else {
            super.onLocalBroadcast(intent);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBooks();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so that onLocalBroadcast receives the search_update action.
        registerLocalActions(new String[]{"cn.soldalix.school.action.search_update"});
        // The URL reflects the group number at creation time.
        searchUrl= Utility.getBookSearchUrl(getActivity(),getCurrentUserId(),GroupSession.getGroupNumber());
        Bundle bundle = getArguments();
        // Without arguments the three type fields stay null.
        if (bundle != null) {
            messageType=bundle.getString("message_type");
            typeName=bundle.getString("type_name");
            messageTypeName=bundle.getString("value");
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        BookPage.BookInfo info= (BookPage.BookInfo) this.adapter.getData().get(position);
        // The book id is sent to the detail screen as a string.
        String bookId=String.valueOf(info.getId());
        startActivity(AlmsBookDetailFragment.createIntent(getActivity(),  messageType, bookId));

    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_periodical_search;
    }

    @Override
    public void onLoadMoreRequested() {
        // Uses currentPage as already advanced by the last successful reply.
        loadBooks();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleAndSubTitle(getString(R.string.title_query),typeName);
        UIAction.setRightButton(view, R.drawable.ico_scan_normal, this);
        // Load-more is tied to the recycler view, and the search bar is inflated against it
        // without attaching, then added as an adapter header.
        adapter.setEnableLoadMore(true);
        //设置加载更多监听事件
        adapter.setOnLoadMoreListener(this, recyclerView);
        //添加searchbar
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, getRecyclerView(), false);
        final SearchBar searchBar = (SearchBar) headView.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
        getAdapter().addHeaderView(headView);
    }

    /**
     * 创建搜索界面的入口
     * @param messageType  消息类型
     * @param value 请求参数 value
     * @param typeName 消息类型名
     */
    public static Intent newIntent(Context context,String messageType ,String value,String typeName) {
        // The extra keys match those that onCreate reads back.
        Intent intent = BaseFragment.createIntent(context, BookSearchFragment.class);
        intent.putExtra("message_type", messageType);
        intent.putExtra("value", value);
        intent.putExtra("type_name", typeName);
        return intent;
    }

    @Override
    public void onSearch(SearchBar searchBar, String s) {
        // A new keyword restarts at page 1, so the reply replaces the list.
        keyword = s;
        currentPage = 1;
        loadBooks();
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Clearing drops the name parameter and reloads page 1.
        keyword = "";
        currentPage = 1;
        loadBooks();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, BookPage.BookInfo item) {
            //其他文本信息填充
            holderWrapper.setText(R.id.name,item.getName());
            holderWrapper.setText(R.id.bookConcern,item.getPublisher());
            holderWrapper.setText(R.id.author,item.getAuthor());
    }

    @Override
    protected boolean useCustomTransition() {
        return true;
    }
}
