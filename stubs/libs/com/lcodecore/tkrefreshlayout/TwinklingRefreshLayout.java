// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no registry serves.
// A frame around one content view: dragging down at its top starts a refresh (when enabled),
// dragging up at its bottom shows the bottom view and starts loading more; finishRefreshing and
// finishLoadmore end them.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private RefreshListenerAdapter listener;
    private IBottomView bottomView;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float overScrollHeight;
    private float downY;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        overScrollHeight = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setBottomView(IBottomView view) {
        if (bottomView != null) {
            removeView(bottomView.getView());
        }
        bottomView = view;
        if (view != null) {
            View v = view.getView();
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOverScrollHeight(float height) {
        overScrollHeight = height;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (bottomView == null || child != bottomView.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (content == null || refreshing || loadingMore) {
                    break;
                }
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    return true;
                }
                if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Unlike the library, which moves the content with the finger and animates it during the drag,
     * this stub leaves the content in place and decides only on release whether the drag starts a
     * refresh or a load.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            float dy = ev.getY() - downY;
            if (action == MotionEvent.ACTION_UP && Math.abs(dy) >= Math.min(overScrollHeight, 2 * touchSlop)) {
                if (dy > 0) {
                    startRefresh();
                } else {
                    startLoadMore();
                }
            }
            return true;
        }
        return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || super.onTouchEvent(ev);
    }

    public void startRefresh() {
        if (!enableRefresh || refreshing) {
            return;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (!enableLoadmore || loadingMore) {
            return;
        }
        loadingMore = true;
        if (bottomView != null) {
            bottomView.getView().setVisibility(VISIBLE);
            bottomView.startAnim(overScrollHeight, overScrollHeight);
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
        if (bottomView != null) {
            bottomView.reset();
            bottomView.getView().setVisibility(GONE);
        }
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }
}
