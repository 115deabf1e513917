package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.IndexBar;

import java.util.ArrayList;

/**
 * The apps a message can be published with, in pages of a grid, with a dot for each page under
 * them. The app of the current message type is marked and its page shown first.
 */
public class AppsEntryPanel extends LinearLayout implements ViewPager.OnPageChangeListener {

    private AppsEntryViewPager viewPager;
    private IndexBar indexBar;

    public AppsEntryPanel(Context context) {
        this(context, null);
    }

    public AppsEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.apps_entry_panel_inner, this, true);
        viewPager = (AppsEntryViewPager) findViewById(R.id.apps_view_pager);
        indexBar = (IndexBar) findViewById(R.id.index_bar);
        viewPager.addOnPageChangeListener(this);
    }

    public AppsEntryViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shows the apps, marks the one of the message type and turns to the given page.
     */
    public void setEntries(ArrayList<?> apps, String messageType, int page) {
        viewPager.setMessageType(messageType);
        viewPager.setList(new ArrayList<Object>(apps));
        setItems(apps, AppsEntryViewPager.pageSize);
        if (page >= 0 && viewPager.getAdapter() != null && page < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(page);
        }
        indexBar.setCurrent(viewPager.getCurrentItem());
    }

    public void setAppRecords(ArrayList<?> apps, String messageType, int page) {
        setEntries(apps, messageType, page);
    }

    /**
     * Sets one dot for every page of pageSize items.
     */
    public void setItems(ArrayList<?> items, int pageSize) {
        int count = items == null || pageSize <= 0 ? 0 : (items.size() + pageSize - 1) / pageSize;
        indexBar.setCount(count);
        indexBar.setVisibility(count > 1 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        indexBar.setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
