/*
 * Fills a one-type list of category rows, each showing the category name, an optional count and an
 * optional arrow. Recycled rows are reused through an ItemViewHolder2 kept in the view tag. Both
 * flags are read at bind time, and their setters do not refresh the list, so rows already on
 * screen change only when they are bound again.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 目录适配器
 */
public class CategoryAdapter extends ContextListAdapter<CategoryResp.Category>{

    /**
     * Off by default, so counts stay hidden until setShowCount(true) is called.
     */
    private boolean showCount = false;

    /**
     * The row's arrow shows by default.
     */
    private boolean showArrow = true;

    public CategoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder2 holder = null;
        View view = convertView;
        if (view != null) {
            holder = (ItemViewHolder2) view.getTag();
        } else {
            holder = new ItemViewHolder2();
            view = getInflater().inflate(R.layout.pref_item_a, parent, false);
            holder.bind(view);
            view.setTag(holder);
        }

        CategoryResp.Category item = getItem(position);
        holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
        // A null count shows an empty value even when counts are enabled, which also clears text
        // left over from a recycled row.
        if (showCount&&item.getCount() != null) {
            holder.valueView.setText(String.valueOf(item.getCount()));
        } else {
            holder.valueView.setText("");
        }

        // getDividerRes gives the last row the divider-less drawable and every other row the
        // divider.
        UIAction.setBackgroundResourceKeepPadding(holder.rootView, getDividerRes(position));
        // The arrow view can be absent from the holder, so it is only toggled when it was found.
        if (holder.arrowView != null) {
            holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }
}
