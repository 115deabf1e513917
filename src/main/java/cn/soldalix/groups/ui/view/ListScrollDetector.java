package cn.soldalix.groups.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * Watches a list for the direction the finger moves it in. Once the finger has moved more than
 * the threshold one way, the direction listener hears it, once per change of direction. Scroll
 * events are passed on to the scroll listener.
 */
public class ListScrollDetector implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener scrollListener;
    private OnDirectionListener directionListener;
    private int threshold;
    private float startY;
    private boolean tracking;
    private Boolean lastUp;

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setDirectionListener(OnDirectionListener listener) {
        this.directionListener = listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    void onMove(View v, float y) {
        if (!tracking) {
            startY = y;
            tracking = true;
            return;
        }
        float delta = y - startY;
        if (Math.abs(delta) < threshold) {
            return;
        }
        boolean up = delta < 0;
        int from = (int) startY;
        startY = y;
        if (lastUp != null && lastUp == up) {
            return;
        }
        lastUp = up;
        if (directionListener != null && v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            directionListener.onScrollDirectionChanged(list, list.getChildCount(), from, (int) y, up);
        }
    }

    /**
     * Feeds the finger's moves to the detector.
     */
    public class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = false;
                    onMove(v, event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    onMove(v, event.getY());
                    break;
                default:
                    tracking = false;
                    break;
            }
            return false;
        }
    }

    public interface OnDirectionListener {
        /**
         * up is true when the finger moves the list up (towards its end).
         */
        void onScrollDirectionChanged(AbsListView view, int visibleChild, int from, int to, boolean up);
    }
}
