/*
 * Lists the group's app categories for selection and returns the tapped one as JSON in the "text"
 * result extra, which PublishResearchWorkFragment reads under request 16387. The list is requested
 * once in onActivityCreated and arrives as request 1314; the full result is kept in categories. As
 * the user types, a local RxJava pipeline filters that list by name and replaces the adapter data,
 * and clearing the search restores the full list.
 */
package cn.soldalix.groups.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 选择应用
 */
@FragmentName("SelectAppsFragment")
public class SelectAppsFragment extends SimpleAdapterFragment<CategoryResp.Category> implements SearchBar.OnSearchListener {

    /**
     * Read from the "group_number" argument that newIntent puts in the intent, and used for the
     * category query.
     */
    public String groupNumber;
    /**
     * Full, unfiltered list used as the filter source and restored on clear; it stays null until a
     * non-empty response arrives.
     */
    private ArrayList<CategoryResp.Category> categories;
    private SearchBar searchBar;
    public static Intent newIntent(Context context, String groupNumber){
        Intent intent = BaseFragment.createIntent(context, SelectAppsFragment.class);
        intent.putExtra("group_number",groupNumber);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be present, as they are when the screen is started through
        // newIntent.
        groupNumber = getArguments().getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.crm_contract_product_section);
        searchBar = (SearchBar) view.findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading(R.string.loading_data);
        initHandler();
        new CategoryRequest(getAppContext()).queryAppCategoryList(getUserId(),
                 groupNumber, null, null,
                false,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 1314:
                // Loading is hidden before the checks, so a failed or empty reply leaves an empty
                // list and no spinner.
                hideLoading();
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categoryList = resp.getCategorys();
                    if (categoryList == null || categoryList.isEmpty()) {
                        return;
                    }
                    categories = resp.getCategorys();
                    getAdapter().setNewData(categories);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_apps_fragment;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_app_des;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.emptyIfNull(item.getName()));
        holder.setText(R.id.des, StringUtils.emptyIfNull(item.getDescription()));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);

        // The item is serialized with the shared Gson instance so the caller can parse it back
        // with CategoryResp.Category.fromJson.
        CategoryResp.Category category = this.adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("text", JsonUtils.getGson().toJson(category));
        finishWithResult(data);
    }

    /**
     * The search in progress; it is disposed before a new one starts so an older result cannot
     * overwrite a newer one.
     */
    private io.reactivex.disposables.Disposable searchDisposable;

    @Override
    public void onSearchTextChanged(SearchBar searchBar, final String keyword) {
        // Typing before the list loads does nothing.
        if(Utility.isNotEmpty((Collection) categories)){
            // The previous search is disposed before a new one starts, so only the latest
            // keyword's result reaches the adapter.
            if (searchDisposable != null && !searchDisposable.isDisposed()) {
                searchDisposable.dispose();
                searchDisposable = null;
            }

            // 按名称过滤并收集后刷新列表
            searchDisposable = Observable.fromIterable(categories)
                    .filter(new io.reactivex.functions.Predicate<CategoryResp.Category>() {
                        @Override
                        public boolean test(CategoryResp.Category category) throws Exception {
                            String name = StringUtils.emptyIfNull(category.getName());
                            // contains is a case-sensitive substring match, and an empty keyword
                            // matches every item; for example "CR" matches "CRM" but not "crm".
                            return name.contains(keyword);
                        }
                    })
                    .collect(new Callable<List<CategoryResp.Category>>() {
                        @Override
                        public List<CategoryResp.Category> call() throws Exception {
                            return new ArrayList<CategoryResp.Category>();
                        }
                    }, new io.reactivex.functions.BiConsumer<List<CategoryResp.Category>, CategoryResp.Category>() {
                        @Override
                        public void accept(List<CategoryResp.Category> categoryList, CategoryResp.Category category) throws Exception {
                            categoryList.add(category);
                        }
                    })
                    .subscribe(new io.reactivex.functions.BiConsumer<List<CategoryResp.Category>, Throwable>() {
                        @Override
                        public void accept(List<CategoryResp.Category> categorys, Throwable throwable) throws Exception {
                            // Receives the collected list on success; the throwable argument is
                            // not checked here.
                            adapter.setNewData(categorys);
                        }
                    });
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // Restores the full loaded list, or null if nothing was loaded.
        adapter.setNewData(categories);
    }
}
