/*
 * Reports when a list's vertical scroll direction flips, judged from raw finger positions rather
 * than item positions, and forwards every scroll callback to an optional wrapped listener. The
 * inner TouchTracker must be set as the list's touch listener: it records finger Y into fields
 * shared with the outer object, and onScroll compares those values to decide the direction. A
 * change is reported only once the finger has travelled at least threshold pixels from the point
 * where that direction began.
 */
package cn.soldalix.groups.ui.view;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * ListView 滚方向矫正
 */
public class ListScrollTracker implements AbsListView.OnScrollListener {
    private OnScrollDirectionListener directionListener;
    private AbsListView.OnScrollListener scrollListener;

    private boolean touching;
    private float currentY;
    private float previousY;
    private float anchorY; //基准线，距离此点threshold时开始触发
    private int threshold;

    /**
     * directionState is the direction of the latest movement and lastDirection the one last
     * reported; both use 0 for none, 1 for up and 2 for down.
     */
    private int directionState;
    private int lastDirection;

    /**
     * 用户开始触摸滚动 list 时, 用于清除当前获取的焦点
     */
    private Fragment fragment;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem
            , int visibleItemCount, int totalItemCount) {

        /**
         @formatter:off
         *
         * 0: 保持原始状态
         * 1: 向上滚动
         * 2：向下滚动
         *
         @formatter:on
         */
        if (touching) {
            int state;
            // Finger Y decreasing on screen counts as up (state 1).
            if (currentY != previousY) {
                state = currentY < previousY ? 1 : 2;
            } else {
                state = 0;
            }

            if (state != 0) {
                // When the movement turns, the anchor moves to the turning point, so distance is
                // measured from where the new direction began.
                if (state != directionState) {
                    anchorY = previousY;
                    directionState = state;
                }

                if (state != lastDirection) {
                    // Example: threshold 20 and anchor 500; a move to 490 reports nothing, a move
                    // to 478 gives 22 and reports isUp true once, and repeats are suppressed until
                    // the direction changes.
                    if (Math.abs(currentY - anchorY) >= threshold) {
                        if (directionListener != null) {
                            directionListener.onScrollDirectionChanged(view
                                        , firstVisibleItem, visibleItemCount, totalItemCount, state == 1);
                        }
                        lastDirection = state;
                    }
                }
            }
        }
        // Saved on every frame so the next onScroll compares against this one.
        previousY = currentY;

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new drag resets reporting, so the first direction of each drag is reported again once
        // it passes the threshold.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            anchorY = currentY;
            lastDirection = 0;
            directionState = 0;

            if (fragment != null) {
                final View v = fragment.getActivity().getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }
            }
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnScrollDirectionListener(OnScrollDirectionListener listener) {
        this.directionListener = listener;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public interface OnScrollDirectionListener {
        void onScrollDirectionChanged(AbsListView view, int firstVisibleItem
                , int visibleItemCount, int totalItemCount, boolean isUp);
    }

    public class TouchTracker implements View.OnTouchListener {
        private View.OnTouchListener listener;

        public void setOnTouchListener(View.OnTouchListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    currentY = previousY = anchorY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move arriving while not marked as touching starts a new baseline at this
                    // point.
                    if (touching == false) {
                        anchorY = previousY = event.getRawY();
                    }
                    touching = true;
                    currentY = event.getRawY();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touching = false;
                    // -1 marks that no finger is down between gestures.
                    currentY = previousY = anchorY = -1;
                    break;
            }
            if (listener != null) {
                listener.onTouch(v, event);
            }
            // Returns false so the list still handles the touch and scrolls.
            return false;
        }
    }
}
