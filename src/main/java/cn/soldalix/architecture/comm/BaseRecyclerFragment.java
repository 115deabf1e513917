package cn.soldalix.architecture.comm;

import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A list that loads page by page: subclasses fetch the next page in onLoadMoreRequested, once
 * they have enabled loading more on the adapter.
 */
@FragmentName("BaseRecyclerFragment")
public abstract class BaseRecyclerFragment<T> extends SimpleAdapterFragment<T>
        implements BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * True when the subclass animates its own screen changes.
     */
    protected boolean useCustomTransition() {
        return false;
    }

    @Override
    public void onLoadMoreRequested() {
    }
}
