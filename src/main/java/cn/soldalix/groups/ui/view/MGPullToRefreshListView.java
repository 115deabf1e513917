/*
 * Provides a pull-to-refresh list whose start-side header is a hidden, empty layout, and whose
 * inner ListView reports vertical drags to a nested scrolling parent. createLoadingLayout picks
 * the header by mode, and createRefreshableView supplies NestedScrollListView. That list forwards
 * its NestedScrollingChild methods to a NestedScrollingChildHelper, offers each move to the parent
 * in onTouchEvent before passing the event on, and reports overscroll back to the outer view so
 * pulling still works.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public class MGPullToRefreshListView extends MGSwipeRefreshListView {

    public MGPullToRefreshListView(Context context) {
        super(context);
    }

    public MGPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    @Override
    protected LoadingLayout createLoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
        LoadingLayout layout;

        // Only PULL_FROM_START gets the title-bar header; the end side and every other mode get
        // the library's default layout.
        if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            layout = new TitleBarLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
        } else {
            layout = super.createLoadingLayout(context, mode, attrs);
        }

        return layout;
    }

    /**
     * The inner frame is hidden, the drawable is transparent and every state hook is empty, so
     * pulling, refreshing and resetting show nothing in this header.
     */
    @SuppressLint("ViewConstructor")
    private static class TitleBarLoadingLayout extends com.handmark.pulltorefresh.library.internal.LoadingLayout {

        public TitleBarLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
            super(context, mode, scrollDirection, attrs);

            findViewById(R.id.fl_inner).setVisibility(View.GONE);
            findViewById(R.id.fl_inner).setBackgroundResource(R.drawable.bg_title_bar);
        }

        @Override
        protected void releaseToRefreshImpl() {
        }

        @Override
        protected void pullToRefreshImpl() {
        }

        @Override
        protected void onPullImpl(float scaleOfLayout) {
        }

        @Override
        protected int getDefaultDrawableResId() {
            return R.drawable.transparent;
        }

        @Override
        protected void refreshingImpl() {
        }

        @Override
        protected void resetImpl() {

        }

        @Override
        protected void onLoadingDrawableSet(Drawable imageDrawable) {
        }

    }

	@Override
	protected ListView createRefreshableView(Context context,
			AttributeSet attrs) {
        // Every list this view creates is the nested-scrolling subclass below.
        return new NestedScrollListView(context, attrs);
	}
	
	 class NestedScrollListView extends
     com.handmark.pulltorefresh.library.PullToRefreshListView.InternalListView implements
     NestedScrollingChild {
     private NestedScrollingChildHelper childHelper;
     /**
      * Vertical delta of the previous move, kept only to compare its sign with the next one.
      */
     private int lastDeltaY;
     /**
      * Last position of the active pointer in view coordinates, shifted by any movement the parent
      * caused.
      */
     private int lastY;
     private int lastX;
     private int activePointerId;

     /**
      * Running window offset of the view during one gesture, applied to the copied event; cleared
      * on ACTION_DOWN.
      */
     private int[] scrollOffset = new int[2];
     private int[] scrollConsumed = new int[2];
     private int[] offsetInWindow = new int[2];

     private boolean firstMove = true;

     public NestedScrollListView(Context context, AttributeSet attrs) {
         super(context, attrs);
         childHelper = new NestedScrollingChildHelper(this);
         // Below Lollipop nested scrolling stays disabled in the helper, so the dispatch methods
         // find no parent to report to.
         if (CommUtils.isAtLeastLollipop()) {
             setNestedScrollingEnabled(true);
         }
     }

     @Override
     public boolean dispatchNestedFling(float velocityX, float velocityY,
                                        boolean consumed) {
         return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
     }

     @Override
     public boolean dispatchNestedPreFling(float pixelsX, float pixelsY) {
         return childHelper.dispatchNestedPreFling(pixelsX, pixelsY);
     }

     @Override
     public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                            int[] offsetInWindow) {
         return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
     }

     @Override
     public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                         int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
         return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                 dyUnconsumed, offsetInWindow);
     }

     @Override
     public boolean hasNestedScrollingParent() {
         return childHelper.hasNestedScrollingParent();
     }

     @Override
     public boolean isNestedScrollingEnabled() {
         return childHelper.isNestedScrollingEnabled();
     }

     @Override
     public boolean onTouchEvent(MotionEvent ev) {
         // A copy that collects the offsets; it is recycled on every return path.
         MotionEvent vtev = MotionEvent.obtain(ev);

         int action = MotionEventCompat.getActionMasked(ev);
         int actionIndex = MotionEventCompat.getActionIndex(ev);

         if (action == MotionEvent.ACTION_DOWN)
             scrollOffset[1] = scrollOffset[0] = 0;

         vtev.offsetLocation(scrollOffset[0], scrollOffset[1]);

         int pointerIndex;
         int x, y, dx, dy;
         switch (action) {
             case MotionEvent.ACTION_DOWN:
                 beginNestedDrag(ev);
                 break;
             case MotionEventCompat.ACTION_POINTER_DOWN:
                 activePointerId = MotionEventCompat.getPointerId(ev, actionIndex);
                 // Adding 0.5 before the cast rounds positive coordinates, so 12.6 becomes 13.
                 lastX = (int) (MotionEventCompat.getX(ev, actionIndex) + 0.5f);
                 lastY = (int) (MotionEventCompat.getY(ev, actionIndex) + 0.5f);
                 break;
             case MotionEvent.ACTION_MOVE:
                 pointerIndex = MotionEventCompat.findPointerIndex(ev,
                         activePointerId);
                 // The active pointer is no longer in the event, so the move is not handled and
                 // the list doesn't see it.
                 if (pointerIndex < 0) {
                     vtev.recycle();
                     return false;
                 }
                 x = (int) (MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                 y = (int) (MotionEventCompat.getY(ev, pointerIndex) + 0.5f);
                 // Deltas are previous minus current, so a finger moving up from y 300 to 280
                 // gives dy 20.
                 dx = lastX - x;
                 dy = lastY - y;
                 // The first move of a gesture only re-anchors the drag and is consumed without
                 // reaching the list. The flag is reset only on ACTION_UP or ACTION_CANCEL.
                 if (firstMove) {
                     firstMove = false;
                     beginNestedDrag(ev);
                     vtev.recycle();
                     return true;
                 }
                 // Skip the move in which the vertical direction reverses
                 if (!hasOppositeSign(lastDeltaY, dy)) {
                     lastDeltaY = dy;
                     // When the parent moves the view, offsetInWindow holds that shift; it is
                     // added to the running offset and removed from the anchor, so the next delta
                     // ignores the view's own motion.
                     if (dispatchNestedPreScroll(dx, dy, scrollConsumed,
                             offsetInWindow)) {
                         vtev.offsetLocation(offsetInWindow[0], offsetInWindow[1]);
                         scrollOffset[0] += offsetInWindow[0];
                         scrollOffset[1] += offsetInWindow[1];
                     }
                     lastX = x - offsetInWindow[0];
                     lastY = y - offsetInWindow[1];
                 } else {
                     lastDeltaY = dy;
                     lastX = x;
                     lastY = y;
                 }
                 break;
             case MotionEventCompat.ACTION_POINTER_UP:
                 if (MotionEventCompat.getPointerId(ev, actionIndex) == activePointerId) {
                     // When the active pointer lifts, the pointer at index 1 takes over if index 0
                     // lifted, otherwise index 0 does.
                     pointerIndex = actionIndex == 0 ? 1 : 0;
                     activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                     lastX = (int) (MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                     lastY = (int) (MotionEventCompat.getY(ev, pointerIndex) + 0.5f);
                 }
                 break;
             case MotionEvent.ACTION_UP:
             case MotionEvent.ACTION_CANCEL:
                 // Ends the nested scroll and re-arms firstMove for the next gesture.
                 stopNestedScroll();
                 firstMove = true;
                 break;
         }
         // The list receives the original event rather than the offset copy, so its own scrolling
         // and pull handling see unshifted coordinates.
         super.onTouchEvent(ev);
         vtev.recycle();
         return true;
     }

     @Override
     protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                    int scrollY, int scrollRangeX, int scrollRangeY,
                                    int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
         // The list's own result is returned, and the same deltas also go to the library's
         // OverscrollHelper with the outer view, so hitting a list edge can drive the pull.
         boolean overScrollBy = super.overScrollBy(deltaX, deltaY, scrollX,
                 scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                 maxOverScrollY, isTouchEvent);

         com.handmark.pulltorefresh.library.OverscrollHelper.overScrollBy(MGPullToRefreshListView.this, deltaX, scrollX,
                 deltaY, scrollY, isTouchEvent);
         return overScrollBy;
     }

     @Override
     public void setNestedScrollingEnabled(boolean enabled) {
         childHelper.setNestedScrollingEnabled(enabled);
     }

     @Override
     public boolean startNestedScroll(int axes) {
         return childHelper.startNestedScroll(axes);
     }

     @Override
     public void stopNestedScroll() {
         childHelper.stopNestedScroll();
     }

     /**
      * Called on ACTION_DOWN and again on the first move, so the drag is anchored where the finger
      * first moved; it always tracks the pointer at index 0.
      */
     private void beginNestedDrag(MotionEvent ev) {
         lastDeltaY = 0;
         scrollOffset[0] = scrollOffset[1] = 0;
         activePointerId = MotionEventCompat.getPointerId(ev, 0);
         lastX = (int) (ev.getX() + 0.5f);
         lastY = (int) (ev.getY() + 0.5f);
         startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);

     }

     private boolean hasOppositeSign(int a, int b) {
         return (a > 0 && b < 0) || (a < 0 && b > 0);
     }

 }
}
