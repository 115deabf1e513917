/*
 * Adds a search bar below the title bar of a list screen and replaces the adapter's items as the
 * user searches. Subclasses supply the full item list and the filter. The bar reports typing and
 * clearing through the two listener methods here, which push the filtered or full list into the
 * adapter and refresh it. The bar is inserted only when the view holds a RelativeLayout with id
 * window, and the list and empty view are then moved below it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.FragmentName;

import java.util.List;

/**
 * 顶部带搜索栏的列表页
 */
@FragmentName("SearchFragment")
public abstract class SearchFragment<T> extends SimpleListFragment<T> implements SearchBar.OnSearchListener {

    /**
     * Full, unfiltered data that is shown again when the search text is cleared; a null or empty
     * result leaves the current rows in place.
     */
    public abstract List<T> getAllItems();

    /**
     * 根据参数过滤数据
     *
     * @param searchBar 搜索栏
     * @param searchStr 搜索字符串
     */
    protected abstract List<T> filterItems(SearchBar searchBar, String searchStr);

    @Override
    public void onSearch(SearchBar searchBar, String searchStr) {
        // Whatever the filter returns replaces the adapter contents, even an empty list; nothing
        // changes while the adapter is still null.
        List<T> items = filterItems(searchBar, searchStr);
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        List<T> items = getAllItems();
        if (items != null && !items.isEmpty()) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a RelativeLayout with id window the screen keeps its plain list and no search
        // bar is added.
        RelativeLayout root = (RelativeLayout) getView().findViewById(R.id.window);
        if (root == null) {
            return;
        }

        // With a null root, LayoutInflater ignores attachToRoot and gives no layout params, so
        // they are built by hand below.
        LinearLayout searchLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_bar, null, true);
        SearchBar searchBar = (SearchBar) searchLayout.findViewById(R.id.search_bar);
        // The container needs a known id so that the list and empty view can be anchored BELOW it.
        searchLayout.setId(R.id.custom_id);
        searchBar.setOnSearchListener(this);
        root.addView(searchLayout);

        // 修改searchBar参数
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_bar_height));
        lp.addRule(RelativeLayout.BELOW, R.id.title_bar);
        searchLayout.setLayoutParams(lp);

        // 调整list位置
        lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        // Without this rule the list would keep its old anchor and be drawn underneath the search
        // bar.
        lp.addRule(RelativeLayout.BELOW, R.id.custom_id);
        listView.setLayoutParams(lp);

        View emptyView = getView().findViewById(R.id.empty_view);
        if (emptyView != null) {
            lp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.custom_id);
            emptyView.setLayoutParams(lp);
        }
    }
}
