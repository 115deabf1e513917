/*
 * Shows categories as a sectioned list. getItemViewType makes null items and items of type "9" or
 * "74" section headers (view type 0), and makes every other item an ordinary row (view type 1).
 * The SectionListAdapter base calls getItemViewType, then createView to inflate or recycle the
 * matching holder, then getItemBackground to choose the row's background. Headers cannot be
 * clicked. The icon, count and extension flags decide what bindItem writes into each row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.GridItemViews.ItemViewHolder2;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.StringUtils;

public class CategorySectionAdapter extends SectionListAdapter {

    /**
     * Passed into bindItem on every bind; false, the default, hides the row icon.
     */
    private boolean showIcon;

    private boolean showCount = true;
    
    /**
     * Consulted only when no count is shown; see bindItem.
     */
    private boolean showExtension = false;

    private Context context;

    private LayoutInflater inflater;

    public CategorySectionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, int type) {
        // getItem returns null when no list is set and returns the last item for positions past
        // the end.
        CategoryResp.Category item = (CategoryResp.Category) getItem(position);
        View view = convertView;

        switch (type) {
        // Section header path, view type 0.
        case 0: {
            SectionViewHolder holder = null;
            if (view != null) {
                holder = (SectionViewHolder) view.getTag();
            } else {
                holder = new SectionViewHolder();
                view = getInflater().inflate(R.layout.list_section_item, parent, false);
                holder.bind(view);
                view.setTag(holder);
            }

            bindSectionHeader(item, holder);
            break;
        }

        case 1: {
            ItemViewHolder2 holder = null;
            if (view != null) {
                holder = (ItemViewHolder2) view.getTag();
            } else {
                holder = new ItemViewHolder2();
                view = getInflater().inflate(R.layout.pref_item_a, parent, false);
                holder.bind(view);
                // Sets the new row's height to the divider min-height dimension, with -1
                // (MATCH_PARENT) as the width. This happens only on inflation, and recycled rows
                // keep it.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1,
                        context.getResources().getDimensionPixelOffset(
                                R.dimen.bg_pref_item_min_height_divider));
                holder.rootView.setLayoutParams(params);
                view.setTag(holder);
            }
            bindItem(item, holder, showIcon,position);
            break;
        }
        }

        return view;
    }


    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }
    
    public void setShowExtension(boolean showExtension) {
        this.showExtension = showExtension;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryResp.Category item = (CategoryResp.Category) getItem(position);
        // Null items and the type codes "9" and "74" give 0 (header); any other item gives 1. For
        // example, an item of type "3" yields 1.
        return (item != null && !"9".equals(item.getType()) && !"74".equals(item.getType())) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Overrides the base class check, so headers are never clickable and rows always are,
        // whatever setSelectable was given.
        int type = getItemViewType(position);
        return type != 0;
    }

    protected LayoutInflater getInflater() {
        return inflater;
    }

    protected void bindSectionHeader(CategoryResp.Category item, SectionViewHolder holder) {
        holder.titleView.setText(item == null ? "" : StringUtils.nullToEmpty(item.getName()));
    }

    /**
     * item is non-null here, because null items are routed to the header path by getItemViewType.
     */
    protected void bindItem(CategoryResp.Category item, ItemViewHolder2 holder, boolean showIcon,int position) {

        holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
        if (showIcon) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // Priority for the value text: a non-null count when showCount is on, then a non-empty
        // extension when showExtension is on, otherwise empty. A count of 5 shows "5", but a count
        // of 0 shows nothing and does not fall through to the extension.
        if (item.getCount() != null&&showCount) {
            String countString = String.valueOf(item.getCount());
            if (StringUtils.isEqual(countString, "0")) {
                countString = "";
            }
            holder.valueView.setText(countString);
        } else if(showExtension&&!StringUtils.isEmpty(item.getExtension())){
        	holder.valueView.setText(item.getExtension());
        }else{
            holder.valueView.setText("");
        }
    }

    @Override
    protected int getItemBackground(int position, boolean last) {
        // Ignores the last flag from the base class: the final item gets the divider-less drawable
        // and every other item gets the standard divider, whatever type follows it.
        if (position == getCount() - 1) {
            return R.drawable.bg_pref_item_divider_none;
        } else {
            if (getItemViewType(position + 1) != 0) {
                if(!"13".equals(((CategoryResp.Category) getItem(position + 1)).getType())
                        &&!"11".equals(((CategoryResp.Category) getItem(position + 1)).getType())
                		&&"28".equals(((CategoryResp.Category) getItem(position + 1)).getType())) {
                }
                return R.drawable.bg_pref_item_divider;
            } else {
                return R.drawable.bg_pref_item_divider;

            }

        }
    }

}
