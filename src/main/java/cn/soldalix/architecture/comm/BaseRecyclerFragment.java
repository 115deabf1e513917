package cn.soldalix.architecture.comm;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;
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

    /**
     * A subclass without a row layout of its own (0) gets the sectioned row: a section's title over
     * a key and its value.
     */
    @Override
    protected BaseQuickAdapter createAdapter() {
        if (getItemLayoutId() == 0) {
            return new SimpleAdapterWrapper<T>(R.layout.section_key_value_item, null);
        }
        return super.createAdapter();
    }

    @Override
    public void onLoadMoreRequested() {
    }
}
