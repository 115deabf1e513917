package cn.soldalix.groups.ui.adapter;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

import cn.soldalix.groups.R;

/**
 * The load-more footer of a list, drawn from the given layout. The layout holds the three states
 * load_more_loading_view, load_more_load_fail_view and load_more_load_end_view.
 */
public class BrvahLoadMoreView extends LoadMoreView {

    private final int layoutId;

    public BrvahLoadMoreView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
