/*
 * onCreate reads the category type and appCategoryId, and onActivityCreated sends the query only
 * when a type is given. handleResponse passes the list from request 1280 to showCategories.
 * showCategories adds a title and a grid for each category that has children, then one last grid
 * for the childless ones, and records each child's parent in a map. onCategoryToggled uses that
 * map to build the result for type two groups. The layout, column count, search bar and grid setup
 * are hooks that subclasses can override.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The categories of one type (extra "category_type") as grids: one grid under each parent
 * category, and one for the categories without children. A tap returns the category as JSON
 * under "text"; for a leave in a type two group (extra "appCategoryId"), "text" is the list of
 * kinds picked under a parent and "category_name" that parent (or the category tapped).
 */
@FragmentName("CategoryFragment")
public class CategoryFragment extends BaseFragment implements CategoryGridView.GridListener {

    /**
     * What a category editor gives back: status 1 with the categories, 2 when everything is
     * blank, 3 when only the main title is blank.
     */
    public static class CategoryResult {

        private int status;

        private List<CategoryResp.Category> categories;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public List<CategoryResp.Category> getCategories() {
            return categories;
        }

        public void setCategories(List<CategoryResp.Category> categories) {
            this.categories = categories;
        }
    }

    /**
     * Comes from "category_type"; when it is empty no query is sent and the page stays empty.
     */
    protected String categoryType;

    protected LinearLayout categoryContainer;

    /**
     * Passed to CommUtils.isTypeTwo in onCategoryToggled to choose the form of the result.
     */
    private String appCategoryId;

    /** The parent category of each category shown under one. */
    private final Map<CategoryResp.Category, CategoryResp.Category> parents = new IdentityHashMap<>();

    /**
     * Returned as the root layout; it must contain category_container, or showCategories returns
     * without showing anything.
     */
    protected int getLayoutId() {
        return R.layout.category_grid_page;
    }

    /** Columns of each grid. */
    protected int getSpanCount() {
        return 4;
    }

    /**
     * When this is false the search bar is hidden; layouts without a search bar ignore it.
     */
    protected boolean isSearchEnabled() {
        return true;
    }

    @Override
    protected int getRootLayoutId() {
        return getLayoutId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryType = args.getString("category_type");
            appCategoryId = args.getString("appCategoryId");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The opener's title (createCategoryIntent), when it gives one.
        if (getArguments() != null && !StringUtils.isEmpty(getArguments().getString("title"))) {
            UIAction.setTitleText(this, getArguments().getString("title"));
        }
        // This may be null if the layout has no container, which is why showCategories checks it.
        categoryContainer = (LinearLayout) view.findViewById(R.id.category_container);
        View searchBar = view.findViewById(R.id.search_bar);
        if (searchBar != null) {
            searchBar.setVisibility(isSearchEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is requested without a type.
        if (!StringUtils.isEmpty(categoryType)) {
            initHandler();
            // The reply reaches handleResponse as request 1280.
            new CategoryRequest(getAppContext()).queryCategoryList(getCurrentUserId(), 0L, categoryType, true,
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 1280) {
            super.handleResponse(response);
            return;
        }
        CategoryResp resp = (CategoryResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // getCategorys is used first; getCategories is read only when that list is null or empty.
        List<CategoryResp.Category> list = resp.getCategorys();
        if (list == null || list.isEmpty()) {
            list = resp.getCategories();
        }
        // A null list becomes an empty one, so the container is still cleared and shows nothing.
        showCategories(list != null ? list : new ArrayList<CategoryResp.Category>());
    }

    protected void showCategories(List<CategoryResp.Category> categories) {
        if (categoryContainer == null) {
            return;
        }
        // Old views are removed so that a later reply replaces the grids instead of adding to
        // them.
        categoryContainer.removeAllViews();
        List<CategoryResp.Category> leaves = new ArrayList<CategoryResp.Category>();
        // For example, A with children a1 and a2, then B with none, then C with child c1 gives
        // title A, grid a1 a2, title C, grid c1, and then grid B at the end.
        for (CategoryResp.Category c : categories) {
            List<CategoryResp.Category> children = c.getChilds();
            if (children == null || children.isEmpty()) {
                leaves.add(c);
                continue;
            }
            TextView title = new TextView(getActivity());
            title.setText(StringUtils.nullToEmpty(c.getName()));
            categoryContainer.addView(title);
            for (CategoryResp.Category child : children) {
                // Keyed by identity, so a lookup finds a parent only for the very child object
                // stored here, not for an equal copy.
                parents.put(child, c);
            }
            addGrid(children);
        }
        // The grid of childless categories is added only when there is at least one.
        if (!leaves.isEmpty()) {
            addGrid(leaves);
        }
    }

    private void addGrid(List<CategoryResp.Category> categories) {
        // The constructor taking attributes is the one that sets the grid's adapter.
        CategoryGridView gridView = new CategoryGridView(getActivity(), null);
        setupGridView(gridView, categories);
        categoryContainer.addView(gridView);
    }

    protected void setupGridView(CategoryGridView gridView, List<CategoryResp.Category> categories) {
        gridView.setGridListener(this);
        // One category is picked: the tap returns it.
        gridView.setMaxCount(1);
        // The grid is laid out with the columns from getSpanCount, which is four here.
        gridView.setCategories(categories, getSpanCount());
    }

    @Override
    public void onCategoryToggled(CategoryResp.Category category) {
        Intent intent = new Intent();
        // For a type two group, tapping a1 under A returns text [a1] and category_name as A's
        // JSON. Tapping B, which has no parent, returns text as an empty list and category_name as
        // B's JSON.
        if (cn.soldalix.architecture.comm.CommUtils.isTypeTwo(appCategoryId)) {
            CategoryResp.Category parent = parents.get(category);
            List<CategoryResp.Category> picked = new ArrayList<CategoryResp.Category>();
            if (parent == null) {
                parent = category;
            } else {
                picked.add(category);
            }
            intent.putExtra("text", cn.soldalix.groups.utils.JsonUtils.getGson().toJson(picked));
            intent.putExtra("category_name", parent.toJson());
            finishWithResult(intent);
            return;
        }
        // In every other case the tapped category alone is returned.
        intent.putExtra("text", category.toJson());
        finishWithResult(intent);
    }

    @Override
    public void onMaxCountReached() {
    }
}
