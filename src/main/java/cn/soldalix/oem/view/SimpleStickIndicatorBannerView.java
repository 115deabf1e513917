/*
 * Places a thin coloured View over the bottom of the inherited carousel and sizes it from the
 * banner's width and page count. Two paths feed moveStick: the inherited pager's page selection,
 * and onDataChanged when the data changes. moveStick defers itself with post() until the view has
 * been laid out and has a page count.
 */
package cn.soldalix.oem.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A carousel with a bar under it that marks the shown page: the bar is split into one stick per
 * page, and the stick of the shown page is highlighted.
 */
public class SimpleStickIndicatorBannerView<T> extends BannerView<T> {

    private final View stick;
    private int count;

    public SimpleStickIndicatorBannerView(Context context) {
        this(context, null);
    }

    public SimpleStickIndicatorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stick = new View(context);
        stick.setBackgroundColor(Color.parseColor("#1E6FD9"));
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // The stick starts with zero width. moveStick gives it its real width once the page count
        // and the view width are known.
        addView(stick, new LayoutParams(0, height, Gravity.BOTTOM | Gravity.LEFT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                moveStick(position);
            }
        });
    }

    @Override
    protected void onDataChanged(int count) {
        this.count = count;
        stick.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        moveStick(pager.getCurrentItem());
    }

    private void moveStick(int position) {
        // Before layout getWidth() is 0, and before data the count is 0, so the step is retried
        // after the current message has been handled. The retry calls moveStick only when both are
        // set, so it does not keep posting itself.
        if (count <= 0 || getWidth() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (count > 0 && getWidth() > 0) {
                        moveStick(pager.getCurrentItem());
                    }
                }
            });
            return;
        }
        // Example: width 720 and 3 pages give sticks 240 wide, and page 2 starts at 480. Integer
        // division leaves any remainder pixels uncovered at the right.
        int width = getWidth() / count;
        LayoutParams lp = (LayoutParams) stick.getLayoutParams();
        lp.width = width;
        lp.leftMargin = width * position;
        stick.setLayoutParams(lp);
    }
}
