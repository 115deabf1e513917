package cn.soldalix.groups.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Watches a RecyclerView's scrolling. When it has scrolled more than the threshold one way, the
 * listener hears it once: show is true when scrolling back towards the start, false when going
 * on towards the end.
 */
public class RecyclerScrollDetector extends RecyclerView.OnScrollListener {

    private int threshold;
    private OnDirectionListener listener;
    private int distance;
    private Boolean lastShow;
    private boolean dragging;

    public void setup(int threshold, OnDirectionListener listener) {
        this.threshold = threshold;
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!dragging) {
            return;
        }
        if ((dy > 0 && distance < 0) || (dy < 0 && distance > 0)) {
            distance = 0;
        }
        distance += dy;
        if (Math.abs(distance) < threshold) {
            return;
        }
        boolean show = distance < 0;
        distance = 0;
        if (lastShow != null && lastShow == show) {
            return;
        }
        lastShow = show;
        if (listener != null) {
            listener.onDirectionChanged(recyclerView, dx, dy, show);
        }
    }

    /**
     * Only scrolling that the finger starts counts.
     */
    public class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                dragging = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragging = false;
            }
            return false;
        }
    }

    public interface OnDirectionListener {
        void onDirectionChanged(RecyclerView recyclerView, int dx, int dy, boolean show);
    }
}
