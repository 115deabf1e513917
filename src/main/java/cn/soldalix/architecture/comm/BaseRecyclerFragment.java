package cn.soldalix.architecture.comm;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A list that loads page by page: subclasses fetch the next page in onLoadMoreRequested, once
 * they have enabled loading more on the adapter.
 */
@FragmentName("BaseRecyclerFragment")
public abstract class BaseRecyclerFragment<T> extends SimpleAdapterFragment<T>
        implements BaseQuickAdapter.RequestLoadMoreListener, RVSectionAndContentAdapter.ItemEventListener<T> {

    /**
     * True when the subclass animates its own screen changes.
     */
    protected boolean useCustomTransition() {
        return false;
    }

    /**
     * A subclass without a row layout of its own (0) lists sections and their rows: a row of item
     * type 1 is a section's title, bound by onItemChanged; any other row a key and its value,
     * bound by bindItem.
     */
    @Override
    protected BaseQuickAdapter createAdapter() {
        if (getItemLayoutId() == 0) {
            return new RVSectionAndContentAdapter(R.layout.section_key_value_item,
                    R.layout.list_section_item_with_text, null);
        }
        return super.createAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter instanceof RVSectionAndContentAdapter) {
            ((RVSectionAndContentAdapter) (BaseQuickAdapter) adapter).setItemEventListener(this);
        }
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    public void onLoadMoreRequested() {
    }
}
