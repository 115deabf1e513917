/*
 * Base fragment for a RecyclerView list whose items can be reordered by dragging. getAdapter
 * lazily creates a BaseItemDraggableAdapter that forwards each item to bindItem. onViewCreated
 * installs that adapter and a layout manager, then wires an ItemTouchHelper built from an
 * ItemDragAndSwipeCallback. The callback is passed to configureDragCallback before the helper
 * exists. Drag events come back to this class through the empty OnItemDragListener methods, and
 * setDragEnabled toggles dragging on the same helper.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;

/**
 * 使用拖拽排序列表界面的基类。
 *
 */
public abstract class DragSortListFragment<T> extends RecyclerViewFragment implements SimpleAdapter.ItemListener<T>, OnItemDragListener {

    /** The adapter. */
    protected BaseItemDraggableAdapter<T, BaseRVHolderWrapper> adapter;

    /** The drag helper */
    private ItemTouchHelper dragHelper;

    /**
     * Gets the adapter.
     *
     * @return the adapter
     */
    public BaseItemDraggableAdapter getAdapter() {
        // Creates the adapter on first use, so later calls and onViewCreated share one instance.
        if (adapter == null) {
            adapter = createAdapter();
        }
        return adapter;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Defaults to a vertical linear list; subclasses override it for grids or other layouts.
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Creates the adapter.
     *
     * @return the simple recycle view adapter
     */
    protected BaseItemDraggableAdapter createAdapter() {
        // Starts with no data (null list) and the subclass's item layout; convert passes each row
        // to bindItem, so subclasses only implement bindItem.
        return new BaseItemDraggableAdapter<T, BaseRVHolderWrapper>(getItemLayoutId(), null) {
            @Override
            protected void convert(BaseRVHolderWrapper helper, T item) {
                bindItem(helper, item);
            }
        };
    }


    /**
     * Empty by default; subclasses fill the row views here.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper helper, T item) {}

    /**
     *  获取列表项布局Id
     */
    protected abstract int getItemLayoutId();

    /**
     * 拖拽触发控件的Id
     */
    protected abstract int getDragFlags();

    /**
     * 配置拖拽回调
     */
    protected void configureDragCallback(ItemDragAndSwipeCallback itemMoveCallBack) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = getAdapter();
        // The adapter is set before the layout manager and before drag wiring, so the touch helper
        // attaches to a list that already has its adapter.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());
        if (adapter != null) {
            // 实现排序功能
            ItemDragAndSwipeCallback itemMoveCallBack = new ItemDragAndSwipeCallback(adapter);
            // Subclasses can adjust the callback here, for example its drag flags, before the
            // ItemTouchHelper is built from it.
            configureDragCallback(itemMoveCallBack);
            dragHelper = new ItemTouchHelper(itemMoveCallBack);
            dragHelper.attachToRecyclerView(recyclerView);
            // getDragFlags is passed as the id of the view that starts a drag, and the last
            // argument also allows dragging by long press.
            adapter.enableDragItem(dragHelper, getDragFlags(), true);
            adapter.setOnItemDragListener(this);
        }
    }

    /**
     * Needs onViewCreated to have run, because dragHelper is only assigned there; enabling again
     * reuses that same helper.
     */
    public void setDragEnabled(boolean enabled) {
        if (enabled) {
            adapter.enableDragItem(dragHelper, getDragFlags(), true);
        } else {
            adapter.disableDragItem();
        }
    }

    /**
     * Empty drag callbacks; subclasses override them, for example onItemDragEnd to save the new
     * order.
     */
    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
    }
}
