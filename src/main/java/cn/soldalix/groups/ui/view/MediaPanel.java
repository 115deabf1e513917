/*
 * Lays out a paged grid of action entries (image, file, location or custom) above an index bar,
 * and reports taps on them to an ItemClickListener. setItems cuts the item list into pages of ten.
 * It inflates one PanelOptimizedGridView per page with its own GridAdapter and hands the grids to
 * the ViewPager through PanelPagerAdapter. onFinishInflate must run first because it finds the
 * pager and index bar in the inflated layout. Page changes then move the index bar's current mark,
 * and grid taps come back through onItemClick with the tapped PanelItem.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StateDrawableFactory;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

/**
 * 图片，文件，位置等展开区域
 */
public class MediaPanel extends LinearLayout implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener  {

    public MediaPanel(Context context) {
        super(context);
    }

    public MediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public MediaPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused")
    public MediaPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds an entry whose icon is a pressed-state drawable; iconRes stays 0, which is what makes
     * GridAdapter show iconDrawable instead of a resource.
     */
    public  PanelItem createItem(String type, String title, int normalIcon, int pressedIcon) {
        PanelItem ret = new PanelItem();
        ret.setType(type);
        ret.setTitle(title);
        ret.iconDrawable = StateDrawableFactory.createPressedStateDrawable(getContext(), normalIcon, pressedIcon);
        return ret;
    }

    /**
     * 创建文件项
     * @return  文件项
     */
    public PanelItem createFileItem() {
        PanelItem ret = new PanelItem();
        // Each built-in factory sets a distinct type string ("1" image, "2" file, "3" location)
        // and a plain icon resource, so iconDrawable stays null for these entries.
        ret.setType("2");
        ret.setTitle(getContext().getString(R.string.im_footer_panel_file));
        ret.setIconRes(R.drawable.btn_footer_panel_file);
        return ret;
    }

    /**
     * 创建图片项
     * @return  图片项
     */
    public PanelItem createImageItem() {
        PanelItem ret = new PanelItem();
        ret.setType("1");
        ret.setTitle(getContext().getString(R.string.im_footer_panel_image));
        ret.setIconRes(R.drawable.btn_footer_panel_image);
        return ret;
    }


    /**
     * 创建位置项
     * @return  位置项
     */
    public PanelItem createLocationItem() {
        PanelItem ret = new PanelItem();
        ret.setType("3");
        ret.setTitle(getContext().getString(R.string.im_footer_panel_location));
        ret.setIconRes(R.drawable.btn_footer_panel_location);
        return ret;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPager = (ViewPager) findViewById(R.id.view_pager);
        {
            ViewPager pager = mPager;
            if (pager != null) {
                // Registering here lets page selection drive the index bar; a layout without a
                // view_pager child registers nothing.
                pager.addOnPageChangeListener(this);
            }
        }
        mIndexBar = (IndexBar) findViewById(R.id.index_bar);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemClickListener l = mItemClickListener;
        if (l != null) {
            // The item is read from the tapped grid's own GridAdapter, so position counts within
            // that page, not within the whole list given to setItems.
            l.onItemClick(this, parent, view, position, id,
                    (PanelItem) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        IndexBar indexBar = mIndexBar;
        if (indexBar != null) {
            // Pages and index-bar slots match one to one because setItems set the bar's count to
            // the number of pages.
            indexBar.setCurrent(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置数据
     * @param items 条目数组。条目按顺序被摆放。
     */
    public  void setItems(ArrayList<PanelItem> items ) {
        final int MAX = 10;

        PanelItem[] src = items.toArray(new PanelItem[items.size()]);
        final int len = src.length;
        ArrayList<PanelItem[]> listItems = new ArrayList<PanelItem[]>();
        // Slices src into consecutive runs of MAX. With 23 items the pages are [0,10), [10,20) and
        // [20,23), three pages. An empty list still yields one empty page, since the first pass
        // copies zero items and then stops because 0 >= 0.
        for (int i = 0, sp = MAX; ; sp+=MAX) {
            int oEnd = Math.min(sp, len);
            PanelItem[] pageItems = new PanelItem[oEnd - i];
            System.arraycopy(src, i, pageItems, 0, pageItems.length);
            listItems.add(pageItems);
            if (oEnd >= len) {
                break;
            }
            i = oEnd;
        }

        int pages = listItems.size();
        IndexBar indexBar = mIndexBar;
        // mIndexBar must have been found in onFinishInflate; it is dereferenced here without a
        // null check.
        indexBar.setCount(pages);
        // One page (ten items or fewer, including none) needs no indicator; INVISIBLE rather than
        // GONE keeps the bar's space in the layout.
        if (pages < 2) {
            indexBar.setVisibility(INVISIBLE);
        } else {
            indexBar.setVisibility(VISIBLE);
        }

        ArrayList<View> panelItems = new ArrayList<View>(pages);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        Context context = getContext();
        for (PanelItem[] item : listItems ) {
            // Inflated against mPager with attachToRoot false, so layout params come from the
            // pager while attaching is left to PanelPagerAdapter.
            PanelOptimizedGridView panel = (PanelOptimizedGridView) inflater.inflate(
                    R.layout.media_panel_grid_view, mPager, false);
            panel.setMaxLines(2);
            panel.applyMaxLines();
            panel.setOnItemClickListener(this);
            GridAdapter adapter = new GridAdapter(context);
            adapter.setItems(item);
            panel.setAdapter(adapter);
            panelItems.add(panel);
        }

        PanelPagerAdapter adapter = new PanelPagerAdapter();
        adapter.setPages(panelItems);
        // A fresh adapter replaces any previous one, so each call to setItems rebuilds every page.
        mPager.setAdapter(adapter);
    }

    private class PanelPagerAdapter extends PagerAdapter {

        private ArrayList<View> mPages;

        public void setPages(ArrayList<View> pages) {
            mPages = pages;
        }

        @Override
        public int getCount() {
            ArrayList<View> pages = mPages;
            return pages != null ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem leaves pages attached, so a page may still have a parent when the pager
            // asks for it again; adding it a second time would make ViewGroup.addView throw.
            View view = mPages.get(position);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    private class GridAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private PanelItem[] mItems;

        public GridAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void setItems(PanelItem[] items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            PanelItem[] items = mItems;
            return items != null ? items.length : 0;
        }

        @Override
        public PanelItem getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every entry reports id 0; an entry is identified by its position or by the PanelItem
            // passed to ItemClickListener.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row stores its icon and title views in a holder kept as its tag, and a
            // recycled row reads them back instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.media_panel_grid_item, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PanelItem item = getItem(position);
            // An iconRes of 0 marks an entry built by createItem, whose icon is the pressed-state
            // drawable.
            if (item.getIconRes() == 0) {
                holder.icon.setImageDrawable(item.iconDrawable);
            } else {
                holder.icon.setImageResource(item.getIconRes());
            }
            holder.title.setText(item.getTitle());
            return convertView;
        }

        public class ViewHolder {
            public ImageView icon;
            public TextView title;
        }
    }

    public void setOnItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    public interface ItemClickListener {
        void onItemClick(MediaPanel mediaPanel, AdapterView<?> parent, View view,
                              int position, long id, PanelItem item);
    }

    /**
     * One panel entry. type is a caller-chosen string. The icon comes from iconRes or, when that
     * is 0, from iconDrawable, which has no setter and is set only in this package.
     */
    public static class PanelItem {
        private String type;
        private String title;
        private int iconRes;
        Drawable iconDrawable;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    private ViewPager mPager;
    private IndexBar mIndexBar;

    private ItemClickListener mItemClickListener;

    public interface Item {
    }

    public interface Listener {
    }

    public interface OnMediaItemClickListener {
    }
}
