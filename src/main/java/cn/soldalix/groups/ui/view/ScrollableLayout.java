/*
 * Scrolls the whole layout by its own scrollY, between 0 and the header's measured height, so the
 * first child slides off the top and the content below moves up into its space.
 * onInterceptTouchEvent takes over a vertical drag only when the header can move that way, and
 * onTouchEvent then turns finger motion into scrollTo. Downward drags bring the header back only
 * while helper.isAtTop() holds.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that scrolls away before the content below
 * it scrolls, and comes back once the current scrollable view (set through getHelper) is back at
 * its top.
 */
public class ScrollableLayout extends LinearLayout {

    private final ScrollChecker helper = new ScrollChecker();
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollChecker getHelper() {
        return helper;
    }

    /** How far the header can scroll: its full height. */
    public int getMaxScroll() {
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        return header == null ? 0 : header.getMeasuredHeight();
    }

    public boolean isHeaderHidden() {
        return getScrollY() >= getMaxScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content gets the whole height once the header has scrolled away.
        if (getChildCount() > 1 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // Example: with 800 px given and a 200 px header, the children are measured in 1000
            // px, so after scrolling 200 px the content below the header fills the visible 800.
            int height = MeasureSpec.getSize(heightMeasureSpec) + getMaxScroll();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy below zero is an upward drag, taken while the header still shows; above zero
                // is a downward drag, taken only when the layout is scrolled and the helper is at
                // its top. Either way the move must first pass the touch slop.
                if (Math.abs(dy) > touchSlop && (dy < 0 ? !isHeaderHidden() : getScrollY() > 0 && helper.isAtTop())) {
                    dragging = true;
                    // lastY restarts here so onTouchEvent does not jump by the slop already
                    // covered.
                    lastY = ev.getY();
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastY - ev.getY());
                lastY = ev.getY();
                // A finger moving up makes delta positive. Example: scrollY 150, header 200, delta
                // 80 gives 230, clamped to 200.
                scrollTo(0, Math.max(0, Math.min(getMaxScroll(), getScrollY() + delta)));
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
