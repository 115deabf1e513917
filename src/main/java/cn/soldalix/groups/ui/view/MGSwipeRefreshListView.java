/*
 * Extends a pull-to-refresh list so that a pull from the top refreshes it and a footer row below
 * the items loads more. Loading more starts on a tap, or when scrolling nears the end once
 * setCallPullUpWhileScrollTo sets an offset and canLoadMore is on. The class registers itself with
 * the library as refresh, pull-event and last-item listener and installs its own scroll listener,
 * then forwards those events to the listeners callers set through this class's setters. The
 * loadingMore flag and the footer's visibility and clickability together decide whether
 * triggerLoadMore may start a load; completeRefresh, setLoadMore, setNoMore and setLoadMoreVisible
 * reset them.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MGSwipeRefreshListView extends PullToRefreshListView implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnPullEventListener, PullToRefreshBase.OnLastItemVisibleListener {

    private CharSequence loadingMoreText;
    private CharSequence loadMoreText;
    private CharSequence noMoreText;
    private TextView footerText;
    private View footerLoadingView;
    private View footerView;

    /**
     * Gates only the scroll-triggered load in FooterScrollListener; a tap on the footer is
     * governed by the footer's visibility and clickability instead.
     */
    private boolean canLoadMore;
    /**
     * True from the moment a load starts, or refreshing text is shown at the footer, until
     * setLoadMore, setNoMore or hiding the footer clears it; while true, triggerLoadMore does
     * nothing.
     */
    private boolean loadingMore;

    private com.handmark.pulltorefresh.library.ILoadingLayout headerLayout;

    private OnRefreshListener refreshListener;
    private OnLastItemVisibleListener lastItemVisibleListener;
    private OnPullEventListener pullEventListener;
    private AbsListView.OnScrollListener userScrollListener;

    private ProgressBar footerProgress;
    private CharSequence refreshingText;
    private boolean showRefreshTextAtFooter;
    /**
     * The mode last passed to setMode, kept as requested, whereas the library receives a mapped
     * value; null until setMode is first called.
     */
    private Mode mode;

    /**
     * How many items before the end a scroll may start loading more; -1 turns scroll-triggered
     * loading off so only footer taps load.
     */
    private int pullUpOffset = -1;

    public MGSwipeRefreshListView(Context context) {
        super(context);
        initView();
    }

    public MGSwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MGSwipeRefreshListView(Context context, Mode mode) {
        super(context, mode);
        initView();
    }

    private void initView() {
        setPullToRefreshOverScrollEnabled(false);
        setShowViewWhileRefreshing(true);
        setScrollingWhileRefreshingEnabled(true);
        // Registering with super hands the library this object, while this class's own setter only
        // stores the caller's listener; the scroll listener below follows the same split and
        // forwards to the caller's one.
        super.setOnLastItemVisibleListener(this);
        super.setOnScrollListener(new FooterScrollListener());
        setShowIndicator(false);
        // These two calls bind to the library's overloads, because this object implements the
        // library's listener interfaces and not the nested ones declared below.
        setOnRefreshListener(this);
        setOnPullEventListener(this);
        Context context = getContext();
        loadingMoreText = context.getString(R.string.loading_more);
        loadMoreText = context.getString(R.string.load_more);
        noMoreText = context.getString(R.string.load_to_end);
        // The footer must exist before anything calls setLoadMore or setLoadingMore, which
        // dereference its views.
        initFooterView();
        // The header proxy is created before the label setters below, which write through it.
        headerLayout = createLoadingLayoutProxy(true, false);
        setRefreshText(context.getString(cn.soldalix.groups.R.string.pull_to_refresh_pull_label));
        setRefreshingText(context.getString(cn.soldalix.groups.R.string.pull_to_refresh_refreshing_label));
        setReleaseToRefreshText(context.getString(cn.soldalix.groups.R.string.pull_to_refresh_release_label));
    }

    /**
     * Each guard below blocks a load: one already running, a hidden footer, a footer made
     * unclickable by setLoadingMore or setNoMore, or a refresh in progress. The flag and footer
     * state are set before the listener runs, so a listener that re-enters returns at the first
     * check.
     */
    private synchronized void triggerLoadMore() {
        if (loadingMore) {
            return;
        }

        if (footerLoadingView == null) {
            return;
        }

        if (footerLoadingView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (!footerLoadingView.isClickable()) {
            return;
        }

        if (isRefreshing()) {
            return;
        }

        loadingMore = true;
        setLoadingMore(null);
        OnRefreshListener listener = refreshListener;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public View getFooterLoadingView() {
        return footerLoadingView;
    }

    /**
     *
     * 获得模式
     */
    @Override
    public Mode getMode() {
        Mode mode = this.mode;
        // Reports the requested mode, for example BOTH, even though the library was given
        // PULL_FROM_START.
        return mode == null ? super.getMode() : mode;
    }

    /**
     * Header loading layout that uses the app's own flip drawable.
     */
    @SuppressLint("ViewConstructor")
    private static class TopFlipLoadingLayout extends com.handmark.pulltorefresh.library.internal.FlipLoadingLayout {
        public TopFlipLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
            super(context, mode, scrollDirection, attrs);
        }

        @Override
        protected int getDefaultDrawableResId() {
            return R.drawable.ic_ptr_flip_top;
        }
    }

    /**
     * 初始化底部view
     */
    public void initFooterView() {
        // Inflated against the list for layout parameters but not attached, then added as a
        // non-selectable footer; it starts hidden with the load-more text until it is made
        // visible.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.footer_loading_view, getRefreshableView(), false);
        footerLoadingView = footerView.findViewById(R.id.footer_loading_view);
        footerLoadingView.setOnClickListener(this);
        footerLoadingView.setVisibility(View.GONE);
        footerText = (TextView) footerView.findViewById(R.id.text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress);
        getRefreshableView().addFooterView(footerView, null, false);
        footerText.setText(loadMoreText);
    }

   /*
   * 被点击事件
   */
    @Override
    public void onClick(View v) {
        this.triggerLoadMore();
    }

    /**
     * 移除View
     */
    public void removeFooterView2() {
        getRefreshableView().removeFooterView(footerView);
    }

    /**
     * 完成刷新
     */
    public void completeRefresh() {
        // Also resets the footer through setLoadMore, so setNoMore must come after this call:
        // setNoMore followed by completeRefresh puts the footer back to clickable load-more text.
        super.onRefreshComplete();
        setLoadMore(null);
    }

    public void finishRefresh() {
        // Alias of completeRefresh, as are refreshComplete and onLoadComplete.
        completeRefresh();
    }

    public void refreshComplete() {
        completeRefresh();
    }

    public void onLoadComplete() {
        completeRefresh();
    }

    /**
     * Ends any refresh or load and shows the load-more text again.
     */
    public void resetState() {
        completeRefresh();
    }

    public boolean isInRefresh() {
        return isRefreshing();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void disableLoadMore() {
        // Hides the footer and stops scroll-triggered loading.
        setCanLoadMore(false);
    }

    /**
     * Hides the pull-to-refresh header, or shows it again.
     */
    public void setEmptyHeaderLayout(boolean empty) {
        setCanRefresh(!empty);
    }

    /**
     * 滚动到何处时检测调用加载更多监听
     */
    public void setCallPullUpWhileScrollTo(int offset) {
        // Example: with offset 3 and 20 items, a scroll whose first visible index plus visible
        // count reaches 16 may start a load.
        pullUpOffset = offset;
    }

    /**
     * 设置能否加载更多可视
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Hiding the footer also clears loadingMore.
        setLoadMoreVisible(canLoadMore);
    }

    /**
     * 设置是否可执行刷新操作
     */
    public void setCanRefresh(boolean canRefresh) {
        if (!canRefresh) {
            // Mode only affects the header; the footer keeps its current visibility, so passing
            // true replaces BOTH with PULL_FROM_START without hiding the footer.
            setMode(Mode.DISABLED);
        } else {
            setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * 设置加载更多
     */
    public void setLoadMore(CharSequence loadMore) {
        // Returns the footer to its idle, clickable state and clears loadingMore so the next tap
        // or scroll can start a load; null picks the stored load-more text.
        footerProgress.setVisibility(View.GONE);
        if (loadMore != null) {
            footerText.setText(loadMore);
        } else {
            footerText.setText(loadMoreText);
        }
        footerLoadingView.setClickable(true);
        loadingMore = false;
    }

    /**
     * 设置加载更多文字
     */
    public void setLoadMoreText(CharSequence loadMoreText) {
        // Takes effect at the next setLoadMore; the text already on screen is not changed.
        this.loadMoreText = loadMoreText;
    }

    /**
     * 设置加载更多可视化
     */
    public void setLoadMoreVisible(boolean visible) {
        // Showing does not touch loadingMore or clickability; only hiding resets loadingMore.
        if (visible) {
            footerLoadingView.setVisibility(View.VISIBLE);
        } else {
            footerLoadingView.setVisibility(View.GONE);
            loadingMore = false;
        }
    }

    /**
     * 设置正在加载更多
     */
    public void setLoadingMore(CharSequence loading) {
        // Only changes the footer's look and blocks taps by making it unclickable; it does not set
        // loadingMore, which triggerLoadMore sets itself.
        if (loading != null) {
            footerText.setText(loading);
        } else {
            footerText.setText(loadingMoreText);
        }
        footerLoadingView.setClickable(false);
        footerProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 设置正在加载更多文字
     */
    public void setLoadingMoreText(CharSequence loadingMoreText) {
        this.loadingMoreText = loadingMoreText;
    }

    /*
    * 设置模式
    */
    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
        // The library is never handed BOTH or PULL_FROM_END here: pulling from the end is replaced
        // by the footer, which these modes make visible. Example: BOTH shows the footer and passes
        // PULL_FROM_START; PULL_FROM_END shows the footer and passes DISABLED.
        if (mode == Mode.BOTH || mode == Mode.PULL_FROM_END) {
            setLoadMoreVisible(true);
        }

        if (mode == Mode.BOTH) {
            mode = Mode.PULL_FROM_START;
        } else if (mode == Mode.PULL_FROM_END) {
            mode = Mode.DISABLED;
        }
        super.setMode(mode);
    }

    public void setNoMore(CharSequence charSequence) {
        // Shows the end-of-list text, null picking the stored text, and leaves the footer visible
        // but unclickable so triggerLoadMore stops at its clickability check until setLoadMore
        // runs.
        footerProgress.setVisibility(View.GONE);
        if (charSequence != null) {
            footerText.setText(charSequence);
        } else {
            footerText.setText(noMoreText);
        }

        footerLoadingView.setClickable(false);
        footerLoadingView.setVisibility(View.VISIBLE);
        loadingMore = false;
    }

    /**
     * 设置没有更多文字
     */
    public void setNoMoreText(CharSequence noMoreText) {
        this.noMoreText = noMoreText;
    }

    /**
     * 设置最后项目可视监听
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        // Stores the caller's listener only; the library keeps calling this object's
        // onLastItemVisible, which forwards to it.
        lastItemVisibleListener = listener;
    }

    /**
     * 设置拉步事件监听
     */
    public void setOnPullEventListener(OnPullEventListener listener) {
        pullEventListener = listener;
    }

    /**
     * 设置刷新监听
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the caller's listener only; FooterScrollListener, registered with the library in
        // initView, forwards each callback to it after its own checks.
        userScrollListener = l;
    }

    /**
     * 设置刷新文字
     */
    public void setRefreshText(CharSequence refreshText) {
        headerLayout.setPullLabel(refreshText);
    }

    /**
     * 设置正在刷新文字
     */
    public void setRefreshingText(CharSequence refreshingText) {
        // Also kept for onRefreshing, which may show it in the footer.
        this.refreshingText = refreshingText;
        headerLayout.setRefreshingLabel(refreshingText);
    }

    /**
     * 设置释放刷新文字
     */
    public void setReleaseToRefreshText(CharSequence releaseToRefreshText) {
        headerLayout.setReleaseLabel(releaseToRefreshText);
    }

    /**
     * 设置底部加载更多控件在刷新时显示刷新文字控件可视
     */
    public void setShowRefreshTextWhileRefreshingAtFooter(boolean show) {
        showRefreshTextAtFooter = show;
    }

    @Override
    protected com.handmark.pulltorefresh.library.internal.LoadingLayout createLoadingLayout(
            Context context, Mode mode, TypedArray attrs) {
        // Every loading layout the library asks for becomes a TopFlipLoadingLayout; the method
        // uses only its arguments.
        return new TopFlipLoadingLayout(context, mode, getPullToRefreshScrollDirection(), attrs);
    }

    @Override
    protected void onRefreshing(boolean doScroll) {
        super.onRefreshing(doScroll);
        // The library (2.1.1) calls the refresh listener only after a pull; a refresh that the
        // code starts with setRefreshing reaches it here.
        if (getState() == PullToRefreshBase.State.MANUAL_REFRESHING) {
            onPullDownToRefresh(this);
        }
        // Marking loadingMore here blocks a footer load while the refresh runs; completeRefresh
        // clears it again through setLoadMore.
        if (showRefreshTextAtFooter) {
            if (footerLoadingView != null
                    && footerLoadingView.getVisibility() == View.VISIBLE
                    && refreshingText != null) {
                loadingMore = true;
                footerText.setText(refreshingText);
            }
        }
    }

    /**
     * 当最后项目可视时
     *
     */
    @Override
    public void onLastItemVisible() {
        OnLastItemVisibleListener listener = lastItemVisibleListener;
        if (listener != null) {
            listener.onLastItemVisible(this);
        }
    }

    /**
     * 当pull改变时
     *
     */
    @Override
    public void onPullEvent(
            PullToRefreshBase refreshView, PullToRefreshBase.State state, Mode direction) {
        OnPullEventListener eventListener = pullEventListener;
        if (eventListener != null) {
            State finalState = null;
            // Maps the library's state onto this class's State case by case; any state not listed
            // becomes RESET.
            switch (state) {
                case PULL_TO_REFRESH:
                    finalState = State.PULL_TO_REFRESH;
                    break;
                case RELEASE_TO_REFRESH:
                    finalState = State.RELEASE_TO_REFRESH;
                    break;
                case REFRESHING:
                    finalState = State.REFRESHING;
                    break;
                case MANUAL_REFRESHING:
                    finalState = State.MANUAL_REFRESHING;
                    break;
                case OVERSCROLLING:
                    finalState = State.OVERSCROLLING;
                    break;
                case RESET:
                default:
                    finalState = State.RESET;
                    break;
            }
            // fromStart is true only for a pull from the top.
            eventListener.onPullEvent(this, direction == Mode.PULL_FROM_START, finalState);
        }
    }

    /**
     * 当刷新时
     *
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        OnRefreshListener listener = refreshListener;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /**
     * Left empty: loading more starts from the footer through triggerLoadMore.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    private class FooterScrollListener implements AbsListView.OnScrollListener {

        /**
         * Whether the user is dragging or flinging, taken from the last scroll-state change.
         */
        private boolean scrolling;
        /**
         * Latches once a load is started or the last item is reached, so repeated onScroll calls
         * near the end start at most one load; it resets only after scrolling back above the
         * threshold.
         */
        private boolean loadTriggered;

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (pullUpOffset > -1) {
                // The index just past the last visible item, for example 10 + 7 = 17 when items 10
                // to 16 show.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if (lastVisibleItem >= totalItemCount - 1 - pullUpOffset) {
                    if (!loadTriggered) {
                        // At the very end the latch is set whether or not a load starts below, so
                        // if no drag or fling is in progress then, no later onScroll there starts
                        // one until the list scrolls back above the threshold.
                        if (lastVisibleItem >= totalItemCount - 1) {
                            loadTriggered = true;
                        }

                        // Only a drag or fling starts a load, so onScroll calls fired while idle,
                        // such as after a data change, do not.
                        if (scrolling && canLoadMore) {
                            loadTriggered = true;
                            MGSwipeRefreshListView.this.triggerLoadMore();
                        }
                    }
                } else {
                    loadTriggered = false;
                }
            }

            if (userScrollListener != null) {
                userScrollListener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Any other state, that is idle, ends scrolling.
            scrolling = scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING;
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(absListView, scrollState);
            }
        }
    }

    /*
    *刷新监听
    */
    public interface OnRefreshListener {

        /**
         * 加载更多
         */
        void onLoadMore(MGSwipeRefreshListView refreshListView);

        /**
         * 刷新
         */
        void onRefresh(MGSwipeRefreshListView refreshListView);
    }

    /**
    * 拉步事件监听
    */
    public interface OnPullEventListener {

        void onPullEvent(MGSwipeRefreshListView refreshView, boolean fromStart, State state);
    }

    /**
     * Mirror of the library's pull states, passed to OnPullEventListener.
     */
    public enum State {
        RESET(0x0),
        PULL_TO_REFRESH(0x1),
        RELEASE_TO_REFRESH(0x2),
        REFRESHING(0x8),
        MANUAL_REFRESHING(0x9),
        OVERSCROLLING(0x10);

        private int mIntValue;

        State(int intValue) {
            mIntValue = intValue;
        }
    }

    /**
     * 最后项目可视监听
     */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible(MGSwipeRefreshListView refreshListView);
    }
}
