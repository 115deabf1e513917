/*
 * Reports when a user's drag on a RecyclerView changes direction. The inner touch listener records
 * the finger's raw Y, and onScrolled compares it with the previous value to find the direction.
 * The change is reported once the finger has moved at least threshold pixels since that direction
 * began, and not again until the direction flips. ScrollTouchListener must be attached to the same
 * view as this scroll listener, because both use the shared Y fields.
 */
package cn.soldalix.groups.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.ui.fragment.CardMessageListFragment;

public class ScrollDirectionListener extends RecyclerView.OnScrollListener {

    public interface DirectionChangeListener {
        void onDirectionChanged(RecyclerView v, int dx, int dy, boolean moveUp);
    }

    public class ScrollTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = true;
                    currentY = event.getRawY();
                    previousY = currentY;
                    startY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move without a preceding down starts tracking from here.
                    if (!dragging) {
                        previousY = event.getRawY();
                        startY = previousY;
                    }
                    dragging = true;
                    currentY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // -1 marks that no touch is in progress.
                    currentY = -1;
                    previousY = -1;
                    startY = -1;
                    break;
            }
            return false;
        }
    }

    /**
     * Direction of the last finger movement seen; when it changes, startY moves to the point where
     * the finger turned.
     */
    private int lastTouchDirection;
    private boolean dragging;
    private int threshold;
    private float startY;
    private float currentY;
    private float previousY;
    private DirectionChangeListener listener;

    private int lastDirection;

    public void setListener(int threshold, DirectionChangeListener listener) {
        this.threshold = threshold;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // A new drag resets the direction state, so the first direction is reported again once it
        // passes the threshold.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            startY = currentY;
            lastDirection = 0;
            lastTouchDirection = 0;
           if(fragment != null){
               android.view.View v = fragment.getActivity().getCurrentFocus();
               if (v != null) {
                   v.clearFocus();
               }
           }
        }
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int currentDirection = 0;
        if (dragging) {
            // 1 = finger moving up, 2 = finger moving down
            if (currentY != previousY) {
                if (currentY < previousY) {
                    currentDirection = 1;
                } else {
                    currentDirection = 2;
                }
            }
            // With threshold 50 and a drag starting at 500, moving to 470 gives dY -30 and no
            // report; moving on to 440 gives -60, which is reported with moveUp true.
            if (currentDirection != 0) {
                if (currentDirection != lastTouchDirection) {
                    startY = previousY;
                    lastTouchDirection = currentDirection;
                }
                float dY = currentY - startY;
                if (currentDirection != lastDirection) {
                    if (Math.abs(dY) >= threshold) {
                        if (listener != null) {
                            listener.onDirectionChanged(recyclerView, dx, dy, currentDirection == 1);
                        }
                        lastDirection = currentDirection;
                    }
                }
            }
        }
        // Runs on every scroll, so the next call compares against this position.
        previousY = currentY;
        super.onScrolled(recyclerView, dx, dy);
    }

    private CardMessageListFragment fragment;
}
