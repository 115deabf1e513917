/*
 * Lists book types for the current group and filters them by name from a search bar placed as the
 * list header. Tapping a type opens a book search for its code, and the right title button opens a
 * scan screen. onCreate works out the group key and message type, and onActivityCreated requests
 * the types. The response with id 7956 stores the full list in allTypes, which both filtering and
 * clearing the search read from. The response with id 7944 carries a single book and opens a
 * screen with its JSON.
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
import cn.soldalix.groups.logic.transport.http.base.Request;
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

@FragmentName("BookTypeSearchFragment")
public class BookTypeSearchFragment extends WithKVRecycleViewFragment<BookPage.BookInfo> implements SearchBar.OnSearchListener {
    private String messageType;
    private String groupName;
    private BookLogic courseRequest;
    /**
     * The unfiltered list from the last successful response. Filtering builds new lists from it
     * and never changes it.
     */
    private List<BookPage.BookInfo> allTypes;


    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_periodical_search_type;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.title_query);
        UIAction.setRightTitleImageButton(view, R.drawable.ico_scan_normal, this);
        // Inflated against the RecyclerView for layout params but not attached, because
        // addHeaderView adds it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, getRecyclerView(), false);
        SearchBar bar = header.findViewById(R.id.search_bar);
        bar.setOnSearchListener(this);
        getAdapter().addHeaderView(header);
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        // Uses the static GroupSession values, not this fragment's arguments, plus the message
        // type taken from the arguments.
        startActivity(NormalActivity.B(getActivity(), GroupSession.getGroupId2(), GroupSession.getGroupNumber(), GroupSession.getGroupName(), messageType));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestTypes();
    }

    /**
     * An empty query or no loaded types leaves the list as it is. Matching is a case-sensitive
     * substring test on getName, so "Math" keeps "Mathematics" but not "math".
     */
    private void filterTypes(String boolType){
        if(StringUtils.isEmpty(boolType)){
            return;
        }
        if(Utility.isCollectionEmpty(allTypes)){
            return;
        }
        ArrayList<BookPage.BookInfo> bookInfos = new ArrayList<>();
        for(BookPage.BookInfo t : allTypes){
            if(t.getName().contains(boolType)){
                bookInfos.add(t);
            }
        }
        bookInfos.trimToSize();
        adapter.setNewData(bookInfos);
    }
    private void requestTypes() {
        // Created on first use and then reused by later requests.
        if (courseRequest == null) {
            courseRequest = new BookLogic(MGApp.getInstance());
        }
        // The group key from onCreate is sent with an empty parameter map.
        courseRequest.requestSchoolBook(groupName, new HashMap<>(), createWeakResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        if (7956 == request.getRequestId()) {
            BookPage bookPage = (BookPage) response.getData();
            if (bookPage == null || 1 != bookPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            allTypes = bookPage.getBookTypeList();
            // An empty result refreshes the empty state and leaves the adapter data untouched.
            if (Utility.isCollectionEmpty(allTypes)) {
                refreshEmptyState();
                return;
            }
            adapter.setNewData(allTypes);
        } else if (7944 == request.getRequestId()) {
            BookPage bookPage = (BookPage) response.getData();
            if (bookPage == null || 1 != bookPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            BookPage.BookInfo book = bookPage.getBook();
            startActivity(NormalActivity.e(getActivity(), book.toJsonString(), messageType));
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // groupName holds the value from Utility.getRemoteId for the current user and group
        // number, not an argument.
        groupName = Utility.getRemoteId(getActivity(),getCurrentUserId(),GroupSession.getGroupNumber());
        Bundle args = getArguments();
        // With no arguments, messageType stays null and is passed on that way.
        if (args != null) {
            messageType = args.getString("message_type");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from this fragment's adapter field, not from the adapter parameter, at the given
        // position.
        BookPage.BookInfo bookInfo = this.adapter.getData().get(position);
        String code = String.valueOf(bookInfo.getValue());
        if (StringUtils.isEmpty(code)) {
            return;
        }
        // The type's value becomes the search code, and its name goes along with it.
        startActivity(BookSearchFragment.newIntent(getActivity(), messageType, code, bookInfo.getName()));
    }

    public static Intent newIntent(Context context, String messageType) {
        Intent intent = BaseFragment.createIntent(context, BookTypeSearchFragment.class);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, BookPage.BookInfo item) {
        // The key shows getViewName, while filtering matches on getName.
        holder.setText(R.id.key, item.getViewName());
        holder.setText(R.id.value, item.getBookCount());
    }

    @Override
    public void onSearch(SearchBar view, String query) {
        filterTypes(query);
    }

    @Override
    public void onSearchCleared(SearchBar view) {
        // Restores the full list from the last response without sending a new request.
        adapter.setNewData(allTypes);
    }
}
