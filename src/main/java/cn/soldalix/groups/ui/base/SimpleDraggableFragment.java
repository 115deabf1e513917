/*
 * Drag-sortable list whose rows use the pref_item_drag layout, with the R.id.drag view id returned
 * as its drag flags.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("SimpleDraggableAdapterFragment")
public class SimpleDraggableFragment<T> extends DragSortListFragment<T> {

    @Override
    protected int getDragFlags() {
        return R.id.drag;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_drag;
    }
}
