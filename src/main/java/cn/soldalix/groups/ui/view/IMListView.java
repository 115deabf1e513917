/*
 * ListView that keeps its newest row in view. scrollToBottom selects the last item on a later pass
 * of the message loop, and any resize between two nonzero heights, such as the window shrinking
 * for a soft keyboard, calls it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IMListView extends ListView {
    /**
     * Reads the count when it runs rather than when it was posted, so rows added in the meantime
     * are included; an empty list is left alone.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            final int count = getCount();
            if (count > 0) {
                setSelection(count - 1);
            }
        }
    };

    public IMListView(Context context) {
        super(context);
    }

    public void scrollToBottom() {
        // Dropping a pending post first means several calls before it runs scroll only once.
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero height means the first layout or a collapsed view, so only a real resize scrolls.
        if (oldh == 0 || h == 0 || oldh == h) {
            return;
        }

        scrollToBottom();
    }

    public IMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
