// Stand-in for BaseRecyclerViewAdapterHelper 2.x (support-library generation), not served by Maven Central.
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** An adapter whose items pick their layout by MultiItemEntity#getItemType (see addItemType). */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private static final int DEFAULT_VIEW_TYPE = -0xff;
    public static final int TYPE_NOT_FOUND = -404;

    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(@Nullable List<T> data) {
        super(data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? item.getItemType() : DEFAULT_VIEW_TYPE;
    }

    protected void setDefaultViewTypeLayout(@LayoutRes int layoutResId) {
        addItemType(DEFAULT_VIEW_TYPE, layoutResId);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, layouts == null ? TYPE_NOT_FOUND : layouts.get(viewType, TYPE_NOT_FOUND));
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    /** Removes the item, its shown sub items, and itself from its parent's sub items. */
    @Override
    public void remove(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        T entity = mData.get(position);
        if (entity instanceof IExpandable) {
            removeAllChild((IExpandable) entity, position);
        }
        removeDataFromParent(entity);
        super.remove(position);
    }

    protected void removeAllChild(IExpandable parent, int parentPosition) {
        if (parent.isExpanded()) {
            List children = parent.getSubItems();
            if (children == null || children.size() == 0) {
                return;
            }
            int childSize = children.size();
            for (int i = 0; i < childSize; i++) {
                remove(parentPosition + 1);
            }
        }
    }

    protected void removeDataFromParent(T child) {
        int position = getParentPosition(child);
        // For a level 0 item getParentPosition gives the item's own position; this stub skips that
        // case and null sub items, unlike the library, which casts the item found there and
        // removes the child from its sub items with neither check.
        if (position >= 0 && mData.get(position) != child) {
            IExpandable parent = (IExpandable) mData.get(position);
            if (parent.getSubItems() != null) {
                parent.getSubItems().remove(child);
            }
        }
    }
}
