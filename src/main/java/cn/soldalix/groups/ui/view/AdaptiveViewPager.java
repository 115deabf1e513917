/*
 * Sizes the pager's height to the content of the current page. Each page selection requests a new
 * layout, and onMeasure gets the current item from the adapter, measures its view with an
 * unbounded height and passes that height on as an exact spec.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class AdaptiveViewPager extends ViewPager {
    public AdaptiveViewPager(Context context) {
        this(context, null);
    }

    public AdaptiveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                requestLayout(); // 在重新布局前触发重新测量
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pos = getCurrentItem();
        PagerAdapter adapter = getAdapter();
        int height = 0;

        if (adapter != null) {
            // The item may be a Fragment, whose view can still be null, or a plain View; any other
            // type leaves the height at 0.
            Object content = adapter.instantiateItem(this, pos);

            View view = null;
            if (content instanceof Fragment) {
                view = ((Fragment) content).getView();
            } else if (content instanceof View) {
                view = (View) content;
            }

            if (view != null) {
                // An UNSPECIFIED height spec lets the page report its full natural height under
                // the pager's own width spec.
                view.measure(widthMeasureSpec,
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
        }

        // With no adapter or no view, the height stays 0, and the pager is measured with an exact
        // height of 0.
        height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, height);
    }
}
