/*
 * Generic list adapter that renders each item as a text label with an optional checkbox. It takes
 * the text and the checked state from an ItemCallback rather than from the item type. createView
 * reuses or inflates a row through the overridable createHolder, inflateItem and bindItem steps,
 * so a subclass can replace the holder, the view lookup or the data binding on its own.
 * getDividerRes picks each row's divider drawable from the lastDivider flag and an optional custom
 * divider resource. setCallback has to be called before any row is bound, because bindItem calls
 * the callback for every row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableHelper;

public class CheckableListAdapter<T> extends DividerListAdapter<T> {
    /**
     * Supplies the label and the checked state for one item.
     */
    public interface ItemCallback<T> {
        CharSequence getText(T entity);

        boolean isChecked(T entity);
    }

    private LayoutInflater inflater;

    private ItemCallback<T> callback;

    private int layoutRes;
    private int dividerRes;
    /**
     * Decides whether the final row keeps a divider; getDividerRes reads it.
     */
    private boolean lastDivider;

    /**
     * False by default; while it is false, bindItem leaves the checkbox state untouched.
     */
    private boolean checkable;

    public CheckableListAdapter(Context ctx, int layoutRes, boolean lastDivider) {
        this.inflater = LayoutInflater.from(ctx);
        this.layoutRes = layoutRes;
        this.lastDivider = lastDivider;
    }


    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setDividerRes(int dividerRes) {
        this.dividerRes = dividerRes;
    }

    public void setCallback(ItemCallback<T> callback) {
        this.callback = callback;
    }

    protected CheckableItemHolder createHolder() {
        return new CheckableItemHolder();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        CheckableItemHolder holder;
        View view;
        if (convertView == null) {
            holder = createHolder();
            // inflateItem fills the new holder, which is then stored in the tag so that recycled
            // views can get it back.
            view = inflateItem(holder, parent, position);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CheckableItemHolder) view.getTag();
        }

        T item = getItem(position);

        bindItem(holder, item, position);

        return view;
    }

    protected View inflateItem(CheckableItemHolder holder, ViewGroup parent, int position) {
        View view = getInflater().inflate(getLayoutRes(), parent, false);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.text = (TextView) view.findViewById(R.id.text);

        // The checkbox is linked to the row only when the inflated root itself implements
        // CheckableItemView. Otherwise checkableView stays null and bindItem skips the check
        // state.
        if (view instanceof CheckableHelper.CheckableItemView) {
            holder.checkableView = (CheckableHelper.CheckableItemView) view;
            if (holder.checkBox != null) {
                holder.checkableView.setCheckableChild(holder.checkBox);
            }
        }
        return view;
    }

    protected void bindItem(CheckableItemHolder holder, T item, int position) {
        holder.text.setText(callback.getText(item));
        // Both the checkable flag and a CheckableItemView root are required. In any other case the
        // checkbox keeps whatever state it already had.
        if (checkable && holder.checkableView != null) {
            holder.checkBox.setChecked(callback.isChecked(item));
        }
    }

    @Override
    protected int getDividerRes(int position) {
        // Example with 3 rows and lastDivider false: positions 0 and 1 get the custom divider, or
        // bg_check_list_item_divider when dividerRes is 0, and position 2 gets
        // bg_pref_item_divider_none. With lastDivider true, every row gets the custom divider or
        // the base class's choice.
        if (!lastDivider) {
            if (position == getCount() - 1) {
                return R.drawable.bg_pref_item_divider_none;
            } else {
                return dividerRes == 0 ? R.drawable.bg_check_list_item_divider : dividerRes;
            }
        } else {
            return dividerRes == 0 ? super.getDividerRes(position) : dividerRes;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    class CheckableItemHolder {
        CheckableHelper.CheckableItemView checkableView;
        CheckBox checkBox;
        TextView text;
    }
}
