/*
 * Shows the FAQ list fetched through FaqManager and narrows it as the user types in the search
 * bar. onActivityCreated starts the request behind a progress indicator. handleResponse, for
 * request 2307, hides the indicator, stores the returned items in allFaqs and hands them to the
 * adapter. Each text change sets keyword and reruns filterFaqs, which replaces the shown rows with
 * the matching subset, while a click on the search bar puts the full allFaqs list back. Tapping a
 * row opens ViewWebPage for that item's key and URL.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@FragmentName("CommonHelpFragment")
public class CommonHelpFragment extends SimpleAdapterFragment<FaqManager.FaqItem> implements SearchBar.OnSearchListener {

    private SearchBar searchBar;
    private String keyword;
    List<FaqManager.FaqItem> allFaqs;
    List<FaqManager.FaqItem> filteredFaqs;
    private Disposable filterDisposable;


    @Override
    protected void handleResponse(Response response) {
        // Responses arrive through a WeakRefResponseListener and can come after the fragment has
        // left its activity; this guard skips all handling then, so no views or resources are
        // touched once it is detached.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2307:
                MessageListResp resp = (MessageListResp) response.getData();
                dismissLoading();

                // With no FAQs the indicator is already dismissed and the method returns, so
                // allFaqs keeps its earlier value and the adapter keeps its current rows.
                if (!Utility.isCollectionNotEmpty(resp.faqs)) {
                    return;
                }

                // The list is copied into allFaqs, the unfiltered source that onSearchBarClick
                // shows again.
                allFaqs = new ArrayList<>();
                allFaqs.addAll(resp.faqs);
                adapter.setNewData(allFaqs);


                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHandler();
        showProgress(R.string.loading_data);
        FaqManager faqManager = FaqManager.getInstance(getAppContext());
        faqManager.requestFaqs(false, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // searchBar is assigned in onViewCreated; its edit field's window token is used to close
        // the keyboard as the view goes away.
        UiUtils.hideSoftInput(getActivity(),searchBar.getEditText().getWindowToken());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The item is looked up on this.adapter, the fragment's field, not the adapter parameter;
        // its key, passed through StringUtils.safeText, and its URL go to
        // ViewWebPage.createIntent.
        startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.safeText(this.adapter.getItem(position).getKey()), this.adapter.getItem(position).getUrl()));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.common_help_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.all_question);

        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_recycler_view_layout;
    }

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, CommonHelpFragment.class);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, FaqManager.FaqItem item) {
        super.bindItem(holder, item);
        // Rows are numbered from the adapter position plus one, so after filtering the numbers
        // follow the filtered list: the first match shows 1 whatever its place in allFaqs.
        holder.setText(R.id.key, getString(R.string.comm_help_fmt, holder.getAdapterPosition() + 1, StringUtils.safeText(item.getKey())));
        holder.setText(R.id.value, StringUtils.safeText(item.getExtension()));
    }

    @Override
    public void onSearchTextChanged(SearchBar v, String text) {
        this.keyword = text;
        filterFaqs();
    }

    /**
     * 按关键字筛选问题
     *
     */
    private void filterFaqs() {
        // Until the FAQ response has filled allFaqs there is nothing to filter, so typing before
        // then leaves the list unchanged.
        if (Utility.isCollectionEmpty(allFaqs)) {
            return;
        }

        // 取消上次正在操作
        if (filterDisposable != null && !filterDisposable.isDisposed()) {
            filterDisposable.dispose();
            filterDisposable = null;
        }

        // The chain sets no scheduler, so it walks allFaqs on the calling thread and the
        // subscriber sets the data before subscribe returns. Matching is a case-sensitive
        // String.contains on the key: with keys "Join a group", "Group fee" and "Leave", the
        // keyword "Group" keeps only "Group fee".
        filterDisposable = io.reactivex.Observable.fromIterable(allFaqs)
                .filter(new Predicate<FaqManager.FaqItem>() {
                    @Override
                    public boolean test(FaqManager.FaqItem faqItem) throws Exception {
                        return StringUtils.safeText(faqItem.getKey()).contains(keyword);
                    }
                })
                .collect(new Callable<List<FaqManager.FaqItem>>() {
                    @Override
                    public List<FaqManager.FaqItem> call() throws Exception {
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<FaqManager.FaqItem>, FaqManager.FaqItem>() {
                    @Override
                    public void accept(List<FaqManager.FaqItem> filterResult, FaqManager.FaqItem value) throws Exception {
                        filterResult.add(value);
                    }
                }).subscribe(new BiConsumer<List<FaqManager.FaqItem>, Throwable>() {
                    @Override
                    public void accept(List<FaqManager.FaqItem> result, Throwable throwable) throws Exception {
                        // filteredFaqs keeps the last result and setData shows it; allFaqs itself
                        // is never changed, so every search starts again from the full list.
                        filteredFaqs = result;
                        setData(filteredFaqs);
                    }
                });
    }

    @Override
    public void onSearchBarClick(SearchBar v) {
        // Shows the full list again; keyword stays as it is until the next text change replaces
        // it.
        setData(allFaqs);
    }
}
