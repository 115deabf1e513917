/*
 * Turns touches on one view into vertical swipe events: a drag more than 100 dp above the press
 * point is reported as up, and coming back below it as down. On release, a drag that ends above
 * the threshold is cancelled; otherwise a fling with the press duration is reported.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.utils.UiUtils;

public class SwipeGestureDetector implements View.OnTouchListener {

    private SwipeListener listener;
    private float swipeThreshold;
    private float startY;

    private boolean movingUp;
    private boolean movingDown;
    private long downTime;


    public SwipeGestureDetector(Context context, View target, SwipeListener listener) {
        this.listener = listener;
        // Registers itself on the target, replacing any touch listener already set there.
        target.setOnTouchListener(this);

        swipeThreshold = UiUtils.dp2px(context, 100.0F);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                // The gesture starts in the down state, so onSwipeDown fires only after the finger
                // has first crossed into the up state and come back.
                movingDown = true;
                movingUp = false;
                downTime = event.getEventTime();
                listener.onSwipeStart(this);
                // Returning true keeps this view receiving the rest of the gesture.
                return true;

            case MotionEvent.ACTION_CANCEL:
                listener.onSwipeCancel(this);
                return true;

            case MotionEvent.ACTION_UP:
                if (movingUp) {
                    listener.onSwipeCancel(this);
                } else {
                    // duration is the milliseconds from the press to the release.
                    listener.onSwipeFling(this, event.getEventTime() - downTime);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Raw Y shrinks going up; e.g. with startY 800 and a 300 px threshold, a move to
                // 450 gives 350 and reports up once.
                if (startY - event.getRawY() > swipeThreshold) {
                    if (movingDown) {
                        movingDown = false;
                    }
                    if (!movingUp) {
                        movingUp = true;
                        listener.onSwipeUp(this);
                    }
                } else {
                    if (movingUp) {
                        movingUp = false;
                    }
                    if (!movingDown) {
                        movingDown = true;
                        listener.onSwipeDown(this);
                    }
                }
                return true;
        }
        return false;
    }

    public interface SwipeListener {
        boolean onSwipeStart(SwipeGestureDetector detector);

        void onSwipeCancel(SwipeGestureDetector detector);

        void onSwipeUp(SwipeGestureDetector detector);

        void onSwipeDown(SwipeGestureDetector detector);

        void onSwipeFling(SwipeGestureDetector detector, long duration);
    }

    /**
     * No-op base so callers override only the callbacks they need; onSwipeStart returns false.
     */
    public static class SwipeListenerAdapter implements SwipeListener {

        @Override
        public boolean onSwipeStart(SwipeGestureDetector detector) {
            return false;
        }

        @Override
        public void onSwipeCancel(SwipeGestureDetector detector) {

        }

        @Override
        public void onSwipeUp(SwipeGestureDetector detector) {

        }

        @Override
        public void onSwipeDown(SwipeGestureDetector detector) {

        }

        @Override
        public void onSwipeFling(SwipeGestureDetector detector, long duration) {

        }
    }
}
