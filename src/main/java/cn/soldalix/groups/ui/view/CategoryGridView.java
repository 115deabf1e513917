/*
 * Shows categories in a grid and tracks which ones the user has ticked, keyed by id as a string.
 * setCategories pads the list to full rows, hands it and the current selection to an inner
 * adapter, and makes this view its own click handler. onItemClick then toggles ids in the shared
 * selectedIds list and tells the GridListener. setCategoriesWithListener fills the grid the same
 * way but sends clicks to a caller's listener and leaves the adapter's selection as it was. The
 * adapter blanks cells with an empty extension and shows a check mark only for selected ids.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryGridView extends ExtendGridView implements AdapterView.OnItemClickListener{
    private CategoryAdapter categoryAdapter;

    /**
     * Stored by reference from setSelectedIds, so toggles made in onItemClick also change the
     * caller's list. If it was never set, it is created empty on the first click.
     */
    private ArrayList<String> selectedIds;

    private GridListener gridListener;

    /**
     * Defaults to 0, so until setMaxCount is called every attempt to add a selection reports
     * onMaxCountReached (selectCount 0 >= 0).
     */
    private int maxCount;

    /**
     * Only setSelectCount changes this; onItemClick compares it with maxCount but never updates
     * it.
     */
    private int selectCount;

    public CategoryGridView(Context context) {
        super(context);
        initAdapter(getContext());
    }

    private void initAdapter(Context context) {
        setAdapter(getCategoryAdapter());
    }

    private CategoryAdapter getCategoryAdapter() {
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getContext());
        }
        return categoryAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 未设置监听器时不处理点击
        if (gridListener == null) {
            return;
        }
        CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
        // Cells without a category or without an id cannot be selected and produce no callback.
        if (category == null || category.getId() == null) {
            return;
        }

        String key = String.valueOf(category.getId());
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        // Removing a selection is never blocked by the limit. Only adding a new id checks
        // selectCount against maxCount: with maxCount 3 and selectCount 3, the click reports
        // onMaxCountReached and changes nothing.
        if (selectedIds.contains(key)) {
            selectedIds.remove(key);
            gridListener.onCategoryToggled(category);
        } else {
            if(selectCount >= maxCount) {
                gridListener.onMaxCountReached();
                return;
            }
            if (selectedIds.contains(key)) {
                selectedIds.remove(key);
            } else {
                selectedIds.add(key);
            }
            gridListener.onCategoryToggled(category);
        }
        // The list is handed to the adapter again because selectedIds may have been created just
        // above; the redraw then moves the check marks.
        categoryAdapter.setSelectedIds(selectedIds);
        categoryAdapter.notifyDataSetChanged();
    }

    public void setGridListener(GridListener gridListener) {
        this.gridListener = gridListener;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(getContext());
    }

    public void setCategories(List<CategoryResp.Category> categories, int columnCount) {
        setOnItemClickListener(this);
        setNumColumns(columnCount);
        if (categories != null && !categories.isEmpty()) {
            // 用空分类补齐最后一行
            int c = columnCount - (categories.size() % columnCount);
            // The padding count is columnCount minus the remainder. With 7 items in 3 columns, c =
            // 2, so two blank categories are appended to the caller's list. With 6 items, c = 3,
            // which equals columnCount, so nothing is added.
            if (c != columnCount && c > 0) {
                for (int i = 0; i < c; i++) {
                    categories.add(new CategoryResp.Category());
                }
            }
        }
        CategoryAdapter categoryAdapter = getCategoryAdapter();
        // The selection is passed before the new items so the first draw already shows check
        // marks.
        categoryAdapter.setSelectedIds(selectedIds);
        categoryAdapter.setItems(categories);
        categoryAdapter.notifyDataSetChanged();
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAdapter(getContext());
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAdapter(getContext());
    }

    public void setCategoriesWithListener(List<CategoryResp.Category> categories, int columnCount, AdapterView.OnItemClickListener listener) {
        setNumColumns(columnCount);
        setOnItemClickListener(listener);
        if (categories != null && !categories.isEmpty()) {
            // 用空分类补齐最后一行
            int c = columnCount - (categories.size() % columnCount);
            if (c != columnCount && c > 0) {
                for (int i = 0; i < c; i++) {
                    categories.add(new CategoryResp.Category());
                }
            }
        }
        CategoryAdapter categoryAdapter = getCategoryAdapter();
        // Unlike setCategories, this method does not refresh the adapter's selection, so check
        // marks stay as last set.
        categoryAdapter.setItems(categories);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 分类项点击处理接口
     *
     */
    public interface GridListener {

        /**
         * 当分类项被点击时的动作
         *
         * @param category {@link CategoryResp.Category}
         */
        void onCategoryToggled(CategoryResp.Category category);

        /**
         * 已选数量达到上限时的动作
         */
        void onMaxCountReached();
    }
    
    /**
     * selectedIds here is the same list as the view's. It is handed over through setSelectedIds
     * before each refresh.
     */
    private class CategoryAdapter extends ContextListAdapter<CategoryResp.Category> {
        
        private ArrayList<String> selectedIds;

        public CategoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            ViewHolder h;
            // A new cell is inflated and its child views are cached in a holder stored as the tag;
            // a recycled cell reuses that tagged holder.
            if (view == null) {
                h = new ViewHolder();
                view = getInflater().inflate(R.layout.show_category_item, parent, false);
                view.findViewById(R.id.item);
                h.icon = (ImageView) view.findViewById(R.id.icon);
                h.name = (TextView) view.findViewById(R.id.name);
                h.checkbox = (ImageView) view.findViewById(R.id.checkbox);
                view.setTag(h);
            } else {
                h = (ViewHolder) view.getTag();
            }

            CategoryResp.Category d = (CategoryResp.Category) getItem(position);
            // An empty extension hides all three child views, leaving the cell blank.
            if(StringUtils.isEmpty(d.getExtension())) {
                h.icon.setVisibility(View.GONE);
                h.name.setVisibility(View.GONE);
                h.checkbox.setVisibility(View.GONE);
            }else {
                h.icon.setVisibility(View.VISIBLE);
                h.name.setVisibility(View.VISIBLE);
                h.checkbox.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(h.icon, d.getLogo());
                h.name.setText(StringUtils.emptyIfNull(d.getName()));
                // The check mark was just made visible above; it is hidden again unless this
                // category's id, turned into a string the same way onItemClick does it, is in the
                // selection.
                if (selectedIds != null && selectedIds.contains(String.valueOf(d.getId()))) {
                    h.checkbox.setVisibility(View.VISIBLE);
                } else {
                    h.checkbox.setVisibility(View.GONE);
                }
            }

            return view;
        }

        private void setSelectedIds(ArrayList<String> selectedIds) {
            this.selectedIds = selectedIds;
        }

        class ViewHolder {

            ImageView icon;
            TextView name;
            ImageView checkbox;
        }
    }
}
