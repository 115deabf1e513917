/*
 * Shows a list of items as horizontally swiped pages of grids, with at most pageSize items per
 * page and pageSize / maxLines columns. populate splits the data into one array per page, reuses
 * or inflates one grid per page, and gives each grid an AppsGridAdapter that reads labels, icons
 * and the match key through the shared ValueGetter. It then hands the grids to a
 * ViewListPagerAdapter. Item clicks from every grid reach onItemClick and are forwarded to the
 * AppClickListener. The getter, message type and background are applied when populate runs, so
 * they must be set before it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

public class AppsEntryViewPager extends ViewPager implements AdapterView.OnItemClickListener {
    // 每个viewpager页面的最多item数目
    public static int pageSize = 10;
    /** 列表显示最大的行数 */
    public static int maxLines = 2;
    /**
     * Zero means the default grid item layout is used; see getAppsEntryGridItem.
     */
    private int gridItemLayout;
    private ViewListPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    private ValueGetter valueGetter;
    /**
     * Grids are kept across populate calls and reused by page index, so their adapters and click
     * listener survive a data change.
     */
    private ArrayList<GridView> gridViews;
    /**
     * Handed to each grid adapter as its selected key; an item whose getMatchKey equals it shows a
     * selected icon.
     */
    private String messageType;
    private int gridBg;
    /**
     * A dimension resource id, not pixels; zero falls back to R.dimen.dp_20 when a new grid is
     * built.
     */
    private int verticalSpacingOrigin;
    private AppClickListener itemClickListener;

    public AppsEntryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsEntryViewPager(Context context) {
        super(context);
    }

    private int getAppsEntryGridItem() {
        return gridItemLayout == 0 ? R.layout.apps_entry_grid_item : gridItemLayout;
    }

    public interface AppClickListener {
        void onGridItemClick(AppsEntryViewPager container, GridView gridView,
                View view, int position, Object tag);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            // The item passed on is the element of this page's array, taken from the grid's
            // adapter.
            itemClickListener.onGridItemClick(this, (GridView) adapterView, view, position, adapterView.getItemAtPosition(position));
        }
    }

    public void setOnAppClickListener(AppClickListener listener) {
        itemClickListener = listener;
    }

    public interface ValueGetter<T> {
        String getString(T object);
        int getIconRes(T obj);
        String getImageUrl(T object);
        String getSelectedImageUrl(T obj);
        String getMatchKey(T object);
    }

    public void setAppsEntryGridItem(int resId) {
        gridItemLayout = resId;
    }

    public void setGridBg(int bgRes) {
        gridBg = bgRes;
    }

    /**
     * Uses the default grid layout, with spacing on and the static maxLines.
     */
    public synchronized void setList(ArrayList list) {
        populate(list, R.layout.apps_entry_grid_view, true, maxLines);
    }

    public void setMessageType(String type) {
        messageType = type;
    }

    public synchronized void populate(ArrayList data, int layout, boolean showSpacing, int maxLine) {
        ArrayList<View> list;
        if(data != null && !data.isEmpty()) {
            if(inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            if(gridViews == null) {
                gridViews = new ArrayList<GridView>();
            }
            list = new ArrayList<View>();
            int dataCount = data.size();
            // Page count rounded up: 23 items at 10 per page give ceil(2.3) = 3 pages.
            int count = (int)Math.ceil(dataCount / (float)pageSize);
            View view;
            Object[] src = data.toArray();
            for(int i = 0; i < count; i++) {
                // Every page holds pageSize items except the last, which takes the rest: for 23
                // items the pages get 10, 10 and 3.
                Object[] toArray = new Object[i == count - 1 ? (dataCount - i * pageSize) : pageSize];
                System.arraycopy(src, i * pageSize, toArray, 0, toArray.length);
                // A grid built by an earlier call is reused as it is, so layout, showSpacing,
                // maxLine and the spacing dimension only affect newly inflated grids.
                if(i < gridViews.size()){
                    view = gridViews.get(i);
                }else{
                    view = inflater.inflate(layout, this, false);
                    // The layout must inflate to a PanelOptimizedGridView, or this cast fails.
                    PanelOptimizedGridView gridView = (PanelOptimizedGridView)view;
                    gridView.setNumColumns(pageSize/maxLines);
                    if(showSpacing) {
                        gridView.setMaxLines(maxLine);
                        gridView.setVerticalSpacingOrigin(getResources().getDimensionPixelOffset(verticalSpacingOrigin != 0 ? verticalSpacingOrigin : R.dimen.dp_20));
                        gridView.applySpacing();
                    }
                    gridView.setOnItemClickListener(this);
                    gridViews.add(gridView);
                }
                GridView gridView = (GridView) view;
                BaseAdapter gridViewAdapter ;
                gridViewAdapter = (BaseAdapter) gridView.getAdapter();
                // On a grid's first use its adapter is built here; otherwise the existing adapter
                // gets the new slice and is refreshed.
                if(gridViewAdapter == null) {
                    gridViewAdapter = new AppsGridAdapter(getContext(), inflater);
                    ((AppsGridAdapter)gridViewAdapter).setItems(toArray, valueGetter);
                    if(!StringUtils.isEmpty(messageType)) {
                        ((AppsGridAdapter)gridViewAdapter).setSelectedKey(messageType);
                    }
                    gridView.setAdapter(gridViewAdapter);
                } else {
                    // The selected key is only replaced by a non-empty message type; an empty one
                    // leaves the previous selection in place.
                    if(!StringUtils.isEmpty(messageType)) {
                        ((AppsGridAdapter)gridViewAdapter).setSelectedKey(messageType);
                    }
                    ((AppsGridAdapter)gridViewAdapter).setItems(toArray, valueGetter);
                    gridViewAdapter.notifyDataSetChanged();
                }
                list.add(view);
                if(gridBg != 0) {
                    ((View) gridView).setBackgroundColor(getResources().getColor(gridBg));
                }
            }
        } else {
            // With no data nothing is handed to the pager, so the pages it already showed stay.
            list = null;
        }

        if (pagerAdapter == null) {
            pagerAdapter = new ViewListPagerAdapter();
        }

        if (Utility.isCollectionNotEmpty(list)) {
            pagerAdapter.setViews(list);
            setAdapter(pagerAdapter);
            // Keeps every page alive offscreen, so none has to be rebuilt while swiping; 3 pages
            // give a limit of 2.
            setOffscreenPageLimit(list.size() - 1);
        }
        // Restores the default, so a size from setPageSize applies to one populate call only.
        pageSize = 10;
    }

    public void setValueGetter(ValueGetter getter) {
        valueGetter = getter;
    }

    /**
     * Writes the static field, so it changes the page size for all instances until the next
     * populate resets it.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setVerticalSpacingOrigin(int verticalSpacingOrigin) {
        this.verticalSpacingOrigin = verticalSpacingOrigin;
    }

    /**
     * Binds one page's slice of items to grid cells, taking text, icon resource or URLs and the
     * match key from the ValueGetter.
     */
    private class AppsGridAdapter extends BaseAdapter {
        private AppImageLoader iconLoader;
        private LayoutInflater inflater;
        private Object[] items;
        private ValueGetter valueGetter;
        private String selectedKey;

        public AppsGridAdapter(Context context, LayoutInflater inflater) {
            iconLoader = AppImageLoader.getInstance(context);
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        public void setItems(Object[] item, ValueGetter getter) {
            items = item;
            valueGetter = getter;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if(convertView == null) {
                convertView = inflater.inflate(getAppsEntryGridItem(),parent,false);
                holder = new GridItemHolder();
                convertView.setTag(holder);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            // The parent must be a PanelOptimizedGridView; when it asks to skip binding, the cell
            // is returned with whatever content it already held.
            PanelOptimizedGridView optimizedGridView = (PanelOptimizedGridView) parent;
            if(optimizedGridView.shouldSkipBind())
            {
                return convertView;
            }
            Object data = getItem(position);
            // Selection is only set when a key exists; with an empty key a recycled cell keeps the
            // selected state it had.
            if(!StringUtils.isEmpty(selectedKey)) {
                String matchKey = valueGetter.getMatchKey(data);
                if(StringUtils.isEqual(selectedKey, matchKey)) {
                    holder.icon.setFocusable(true);
                    holder.icon.setSelected(true);
                } else {
                    holder.icon.setFocusable(false);
                    holder.icon.setSelected(false);
                }
            }
            int icon = valueGetter.getIconRes(data);
            // A non-zero resource takes precedence over the URLs.
            if (icon != 0) {
                iconLoader.cancelDisplay(holder.icon);
                holder.icon.setImageResource(icon);
            } else {
                String iconUrl = valueGetter.getImageUrl(data);
                String iconSelectUrl = valueGetter.getSelectedImageUrl(data);
                // Reads the selected state set just above, so the matching item loads its selected
                // image.
                if(holder.icon.isSelected())
                {
                    iconLoader.displayImage(holder.icon, iconSelectUrl, iconSelectUrl);
                }else {
                    iconLoader.displayImage(holder.icon, iconUrl, iconSelectUrl);
                }
            }
            holder.name.setText(StringUtils.nullToEmpty(valueGetter.getString(data)));
            return convertView;
        }

        class GridItemHolder {
            public ImageView icon;
            public TextView name;
        }

        private void setSelectedKey(String key) {
            selectedKey = key;
        }
    }

    /**
     * Serves a fixed list of page views; each page is added to the container once and never
     * removed, since destroyItem does nothing.
     */
    private class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A page still attached from an earlier call is not added again, because adding a view
            // that already has a parent throws.
            if(view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        public void setViews(ArrayList<View> list){
            views = list;
        }
    }

    public interface OnItemClickListener {
        void onAppItemClick(AppsEntryViewPager pager, GridView gridView, View view, int position, Object item);
    }
}
