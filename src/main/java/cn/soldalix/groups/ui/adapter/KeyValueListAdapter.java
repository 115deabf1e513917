/*
 * Lists items that supply their own key text, value text and row type: type 0 becomes a key/value
 * row from the layout given to the constructor, any other type a section row inflated from
 * list_section_item. Rows are recycled through an ItemViewHolder kept in the view's tag, and
 * createViewHolder, createItemView and bindItem are protected hooks a subclass can override.
 * getViewTypeCount adds one to the parent's count so the section type has a slot.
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

/**
 * 显示键值对的列表适配器
 */
public class KeyValueListAdapter<T extends KeyValueListAdapter.KeyValueItem> extends ContextListAdapter<T> {

    private LayoutInflater inflater;
    private int gravity = Gravity.RIGHT;
    private int layoutId;

    public KeyValueListAdapter(Context context, int layoutId) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
    }

    @Override
    public View createView(int position, View view, ViewGroup parent) {
        // The type comes from the item itself, so the item decides between key/value and section
        // rendering.
        int type = getItemViewType(position);
        if (type == 0) {
            ItemViewHolder holder;
            T t = (T)getItem(position);

            // Keeping the holder in the tag lets a recycled row skip the findViewById calls.
            if (view == null) {
                holder = createViewHolder();
                view = createItemView(holder, parent, position);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            bindItem(holder, t, position);
        } else {
            if (view == null) {
                // Section rows are inflated but never bound, so they show whatever the section
                // layout holds.
                view = getInflater().inflate(R.layout.list_section_item, parent, false);
            }
        }
        return view;
    }

    @Override
    public LayoutInflater getInflater() {
        return inflater;
    }

    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public int getItemViewType(int position) {
        T t = (T) getItem(position);
        // ListView requires this value to lie between 0 and getViewTypeCount() - 1.
        return t.getType(t);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    protected ItemViewHolder createViewHolder() {
        return new ItemViewHolder();
    }

    protected View createItemView(ItemViewHolder holder, ViewGroup parent, int position) {
        View view = getInflater().inflate(getLayoutId(), parent, false);
        holder.keyView = (TextView)view.findViewById(R.id.key);
        holder.valueView = (TextView)view.findViewById(R.id.value);
        TextView tv = holder.valueView;
        // The value view is optional in the layout; right gravity is applied only when it exists.
        if (tv != null) {
            tv.setGravity(gravity);
        }
        return view;
    }

    protected void bindItem(ItemViewHolder holder, T provider, int position) {

        CharSequence s = provider.getKey(provider);
        if (s == null) {
            s = "";
        }
        // The key view is set without a null check, so every item layout must contain R.id.key.
        holder.keyView.setText(s);

        if (holder.valueView != null) {
            s = provider.getValue(provider);
            if (s == null) {
                s = "";
            }
            holder.valueView.setText(s);
        }
    }

    public interface KeyValueItem<T> {
        CharSequence getKey(T obj);
        CharSequence getValue(T obj);
        int getType(T obj);
    }
}
