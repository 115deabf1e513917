/*
 * Shows a list of arbitrary items as key/value rows, taking both texts from a SimpleItem provider
 * instead of from the items. Rows come from the layout given to the constructor and are recycled
 * through an ItemViewHolder kept in the view's tag; createViewHolder, createItemView and bindItem
 * can be overridden. The showDivider flag decides whether this class picks the divider backgrounds
 * or leaves them to DividerListAdapter.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder;

public class SimpleListAdapter<T> extends DividerListAdapter<T> {
    private int layoutId;
    private LayoutInflater inflater;
    protected SimpleItem<T> itemProvider;
    private boolean showDivider;
    private int gravity = Gravity.RIGHT;

    public SimpleListAdapter(Context context, int layoutId, boolean showDivider) {
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.showDivider = showDivider;
    }

    public void setItemProvider(SimpleItem<T> provider) {
        this.itemProvider = provider;
    }

    public int getLayoutId() {
        return layoutId;
    }

    protected ItemViewHolder createViewHolder() {
        return new ItemViewHolder();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        ItemViewHolder holder;
        T t = getItem(position);

        if (view == null) {
            holder = createViewHolder();
            view = createItemView(holder, parent, position);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        bindItem(holder, t, position);
        return view;
    }

    protected View createItemView(ItemViewHolder holder, ViewGroup parent, int position) {
        View view = getInflater().inflate(getLayoutId(), parent, false);
        holder.keyView = (TextView) view.findViewById(R.id.key);
        holder.valueView = (TextView) view.findViewById(R.id.value);
        // Both R.id.key and R.id.value must exist in the layout; the value text is right-aligned
        // by default.
        holder.valueView.setGravity(gravity);
        return view;
    }

    protected void bindItem(ItemViewHolder holder, T t, int position) {

        // The item provider must be set before the first row is bound; null texts are shown as
        // empty strings.
        CharSequence s = itemProvider.getKey(t);
        if (s == null) {
            s = "";
        }
        holder.keyView.setText(s);

        s = itemProvider.getValue(t);
        if (s == null) {
            s = "";
        }
        holder.valueView.setText(s);
    }

    @Override
    protected int getDividerRes(int position) {
        // When showDivider is false every row but the last gets bg_pref_item_divider and the last
        // gets bg_pref_item_divider_none; with 3 rows, position 2 is the one without a divider.
        if (!showDivider) {
            return getCount() - 1 == position ? R.drawable.bg_pref_item_divider_none : R.drawable.bg_pref_item_divider;
        }
        return super.getDividerRes(position);
    }


    /**
     * Maps an item to its key and value texts; either may return null.
     */
    public interface SimpleItem<T> {
        CharSequence getKey(T obj);

        CharSequence getValue(T obj);
    }
}
