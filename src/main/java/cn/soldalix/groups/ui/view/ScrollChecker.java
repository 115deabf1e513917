/*
 * Answers whether the scrollable view supplied by a provider is at its top and forwards flings to
 * it. The view is fetched again on every call, so swapping the provider takes effect at once.
 * isAtTop reports true when there is no provider or view and throws for unsupported view types,
 * while flingScroll2 ignores those types.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * 滑动监测工具
 */
public class ScrollChecker {

    // 滑动视图提供者
    private ScrollableViewProvider scrollProvider;

    private View findScrollableView() {
        if (scrollProvider == null) {
            return null;
        }
        return scrollProvider.getScrollableView();
    }

    public void setScrollProvider(ScrollableViewProvider provider) {
        this.scrollProvider = provider;
    }

    /**
     * Same as setScrollProvider.
     */
    public void setCurrentScrollableContainer(ScrollableViewProvider provider) {
        setScrollProvider(provider);
    }

    /**
     * No provider, or a null view, counts as being at the top.
     */
    public boolean isAtTop() {
        View scrollableView = findScrollableView();
        if (scrollableView == null) {
            return true;
        }
        if (scrollableView instanceof AdapterView) {
            return isAdapterViewAtTop((AdapterView) scrollableView);
        } else if (scrollableView instanceof ScrollView) {
            return isScrollViewAtTop((ScrollView) scrollableView);
        } else if (scrollableView instanceof RecyclerView) {
            return isRecyclerViewAtTop((RecyclerView) scrollableView);
        } else if (scrollableView instanceof WebView) {
            return isWebViewAtTop((WebView) scrollableView);
        } else {
            throw new IllegalStateException("scrollableView must be a instance"
                    + " of AdapterView|ScrollView|RecyclerView");
        }
    }

    /**
     * 是否已经滚动到顶部
     */
    private static boolean isRecyclerViewAtTop(RecyclerView recyclerView) {
        // Only a LinearLayoutManager, including its subclasses, is checked; any other layout
        // manager reports not at top. An empty list counts as at the top. A first child with a top
        // of 12, for example from padding, counts as not at the top.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                View firstItem = recyclerView.getChildAt(0);
                if (firstItem == null || (firstVisiblePosition == 0 && firstItem.getTop() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first visible position must be 0 and its child's top exactly 0. For example, a first
     * child with a top of -20 means the list has scrolled 20 px.
     */
    private static boolean isAdapterViewAtTop(AdapterView adapterView) {
        if (adapterView != null) {
            int firstVisiblePosition = adapterView.getFirstVisiblePosition();
            View firstItem = adapterView.getChildAt(0);
            if (firstItem == null || (firstVisiblePosition == 0 && firstItem.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The <= check also counts a negative, overscrolled offset as being at the top.
     */
    private static boolean isScrollViewAtTop(ScrollView scrollView) {
        return scrollView != null && scrollView.getScrollY() <= 0;
    }

    private static boolean isWebViewAtTop(WebView webView) {
        return webView != null && webView.getScrollY() <= 0;
    }

    @SuppressLint("NewApi")
    public void flingScroll2(int velocityY, int distance, int duration) {
        View scrollableView = findScrollableView();
        if (scrollableView instanceof AbsListView) {
            // AbsListView.fling exists only from API 21. Older versions scroll the given distance
            // over the given duration instead. Unsupported view types are ignored here, while
            // isAtTop throws for them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((AbsListView) scrollableView).fling(velocityY);
            } else {
                ((AbsListView) scrollableView).smoothScrollBy(distance, duration);
            }
        } else if (scrollableView instanceof ScrollView) {
            ((ScrollView) scrollableView).fling(velocityY);
        } else if (scrollableView instanceof RecyclerView) {
            ((RecyclerView) scrollableView).fling(0, velocityY);
        } else if (scrollableView instanceof WebView) {
            ((WebView) scrollableView).flingScroll(0, velocityY);
        }
    }

    public interface ScrollableViewProvider {
        View getScrollableView();
    }
}
