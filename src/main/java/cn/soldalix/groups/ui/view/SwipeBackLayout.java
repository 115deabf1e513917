/*
 * Wraps content and calls OnSwipeListener.onSwipe on a rightward fling that covers at least 200dp
 * at 600 px/s or more. Events go to children normally, and a GestureDetector watches the gesture
 * through onInterceptTouchEvent, onTouchEvent and the UP step of dispatchTouchEvent.
 * dispatchTouchEvent marks the gesture as intercepted when it is cancelled, or when children start
 * handling moves they did not handle on the first move, so an inner scroll does not also trigger
 * the swipe.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.soldalix.groups.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手指滑动返回布局
 */
@SuppressLint("ViewConstructor")
public class SwipeBackLayout extends FrameLayout
        implements GestureDetector.OnGestureListener {

    private GestureDetectorCompat gestureDetector;
    private boolean intercepted;
    /**
     * -1 until the first move of a gesture, then 1 if children handled that move and 0 if not.
     */
    private int touchState;
    private int minDistance;
    private int minVelocity;
    private List<View> excludedViews = new ArrayList<View>();
    private OnSwipeListener listener;

    public interface OnSwipeListener {
        /**
         * 执行返回动作
         */
        void onSwipe();
    }

    public SwipeBackLayout(Context context, OnSwipeListener listener) {
        super(context);
        this.listener = listener;
        this.gestureDetector = new GestureDetectorCompat(context, this);
        this.minDistance = UiUtils.dp2px(context, 200.0F);
        this.minVelocity = 600;
    }

    /**
     * 触点落在排除的子视图内时不触发返回手势
     */
    private boolean hitsExcludedView(MotionEvent event) {
        // getHitRect is in this layout's coordinates, so it matches the event coordinates for
        // direct children.
        Rect hitRect = new Rect();
        for (View view : this.excludedViews) {
            view.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            intercepted = false;
            touchState = -1;
        } else if (action == MotionEvent.ACTION_UP) {
            // A fling found on UP consumes the event, so children never see that UP.
            if (!intercepted && gestureDetector.onTouchEvent(ev))return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            intercepted = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (!intercepted) {
                if (touchState == -1) {
                    touchState = handled ? 1 : 0;
                } else {
                    intercepted = handled && touchState == 0;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (hitsExcludedView(e1)) {
            return false;
        }
        // Only left-to-right movement counts. The velocity check uses the absolute value.
        if ((e2.getX() - e1.getX() >= minDistance)
                && (Math.abs(velocityX) >= minVelocity)) {
            listener.onSwipe();
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Feeding the gesture detector here lets it see moves that children consume. A true result
        // on a detected fling makes this layout intercept.
        return (ev.getAction() == MotionEvent.ACTION_UP && intercepted)
                ? super.onInterceptTouchEvent(ev)
                : gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (hitsExcludedView(event)) {
            return false;
        }
        // Claiming DOWN makes later events of the gesture come here when no child takes them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
