package cn.soldalix.ui.comm_view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Gives a {@link TagFlowLayout} its tags: one view for each item of the list.
 */
public abstract class FlowLayoutAdapter<T> {

    private final List<T> items;

    public FlowLayoutAdapter(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T item);
}
