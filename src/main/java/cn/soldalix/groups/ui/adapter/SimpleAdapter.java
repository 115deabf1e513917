package cn.soldalix.groups.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Base adapter whose rows are bound only by the ItemListener. With no listener, rows stay as
 * inflated.
 */
public abstract class SimpleAdapter<T> extends BaseQuickAdapter<T, BaseRVHolderWrapper> {

    protected List<T> dataList;
    private ItemListener<T> itemListener;

    public SimpleAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    public SimpleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseRVHolderWrapper helper, T item) {
        if (itemListener != null) {
            itemListener.bindItem(helper, item);
            itemListener.onItemChanged(helper, item);
        }
    }

    @Override
    protected BaseRVHolderWrapper onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseRVHolderWrapper holder = super.onCreateDefViewHolder(parent, viewType);
        if (itemListener != null) {
            itemListener.onRowCreated(holder.itemView, viewType);
        }
        return holder;
    }

    public void setDataList(List<T> dataList) {
        // The field is replaced for any list, and a null or empty list clears the rows shown,
        // so dataList matches the rows shown.
        this.dataList = dataList;
        setNewData(this.dataList);
    }

    public void setItemListener(ItemListener<T> itemListener) {
        this.itemListener = itemListener;
    }

    public static interface ItemListener<T> {

        void bindItem(BaseRVHolderWrapper helper, T item);

        /**
         * Called after bindItem, so that a page can update the row to the item's state.
         */
        default void onItemChanged(BaseRVHolderWrapper helper, T item) {
        }

        /** Called when a row's view has been inflated for its view type. */
        default void onRowCreated(android.view.View view, int viewType) {
        }

    }
}
