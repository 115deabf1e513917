/*
 * Shows a list of items as pages of one ViewPager, whose inline adapter reads from the view's own
 * item list. setNewData copies the items, tells the adapter and then calls onDataChanged. Each
 * page is inflated from itemRes when the pager asks for it, so set the layout and listeners before
 * the data.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel: one page per item, each inflated from the item layout and filled by the
 * CoverListener. A tap on a page hands its item to the ItemClickListener.
 */
public class BannerView<T> extends FrameLayout {

    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    public interface CoverListener<T> {
        void bindCover(BannerView<T> bannerView, View view, T data);
    }

    /**
     * Protected so subclasses can reach the pager.
     */
    protected final ViewPager pager;
    /**
     * Owned by the view and filled only by copying in setNewData.
     */
    private final List<T> items = new ArrayList<>();
    private int itemRes;
    private ItemClickListener<T> itemClickListener;
    private CoverListener<T> coverListener;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The item is captured at inflate time, so a tap reports the item this page was
                // built for.
                final T item = items.get(position);
                View page = LayoutInflater.from(container.getContext()).inflate(itemRes, container, false);
                if (coverListener != null) {
                    coverListener.bindCover(BannerView.this, page, item);
                }
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so one set after the pages exist still
                        // gets the taps.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes each notifyDataSetChanged destroy and rebuild every page.
                // Otherwise the pager would keep pages bound to the old items.
                return POSITION_NONE;
            }
        });
    }

    /** The layout of one page; set it before the data. */
    public void setItemRes(int itemRes) {
        this.itemRes = itemRes;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCoverListener(CoverListener<T> coverListener) {
        this.coverListener = coverListener;
    }

    /** Replaces the pages; null clears them. */
    public void setNewData(List<T> data) {
        // The list is cleared before copying, so passing getData() itself empties the banner.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        pager.getAdapter().notifyDataSetChanged();
        // The count is taken after the copy; it is 0 for null data.
        onDataChanged(items.size());
    }

    /**
     * Returns the live list; changing it does not refresh the pages until setNewData runs.
     */
    public List<T> getData() {
        return items;
    }

    /** Called after the pages were replaced, with their count. */
    protected void onDataChanged(int count) {
    }
}
