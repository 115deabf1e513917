/*
 * Wraps one TabLayout in a FrameLayout and forwards only tab selections, as zero-based positions,
 * to a single listener. Unselect and reselect events are dropped. Tabs come from addTab or from a
 * ViewPager through setupWithViewPager, and getTabLayout exposes the inner view for anything else.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A TabLayout of text tabs that reports the selected position, for pages whose tabs follow a
 * ViewPager.
 */
public class EnhanceTabLayout extends FrameLayout {

    public interface TabSelectedListener {
        void onTabSelected(int position);
    }

    private final TabLayout tabLayout;
    /**
     * Only one listener is held; setting another replaces it, and null drops selections.
     */
    private TabSelectedListener tabSelectedListener;

    public EnhanceTabLayout(Context context) {
        this(context, null);
    }

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabLayout = new TabLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A selection made while no listener is set is not reported later.
                if (tabSelectedListener != null) {
                    tabSelectedListener.onTabSelected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void addTab(String title) {
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void removeAllTabs() {
        tabLayout.removeAllTabs();
    }

    /** The tabs then take the pager adapter's page titles. */
    public void setupWithViewPager(ViewPager viewPager) {
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }
}
