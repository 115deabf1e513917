/*
 * Course item adapter with three row layouts: a section header with the name (type 0), a card link
 * row with name, count and arrow (type 1), and a course row with name, count and logo (type 2).
 * createView asks getItemViewType for the position, then inflates or reuses the holder for that
 * type. getViewTypeCount reports 3, so the list keeps one recycle pool per type and each tag cast
 * meets the holder class it expects. getItemViewType returns 2 for every position, so each row is
 * built with the course layout.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

public class MixedListAdapter extends ContextListAdapter<CourseResp2.CourseItem> {

    public MixedListAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // The type chooses both the layout to inflate and the holder class that a recycled
        // convertView's tag is cast to.
        int type = getItemViewType(position);
        // Declared before the switch because every case shares the switch block's scope.
        GridItemViews.ItemViewHolder2 holder2;
        switch (type) {
            case 0:
                GridItemViews.SectionViewHolder holder;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.list_section_item, parent, false);
                    holder = new GridItemViews.SectionViewHolder();
                    holder.findViews(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                }
                CourseResp2.CourseItem item = getItem(position);
                holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
                break;
            case 1:
                if (convertView == null) {
                    holder2 = new GridItemViews.ItemViewHolder2();
                    convertView = getInflater().inflate(R.layout.pref_item_a, parent, false);
                    holder2.findViews(convertView);
                    // Card rows get MATCH_PARENT width and a fixed height taken from
                    // bg_pref_item_min_height_divider. AbsListView.LayoutParams is used because
                    // the parent is a list.
                    holder2.rootView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            context.getResources().getDimensionPixelOffset(R.dimen.bg_pref_item_min_height_divider)));
                    // Applied only when the row is created; a recycled row keeps this background.
                    UIAction.setBackgroundDrawable(holder2.rootView, R.drawable.bg_card_link_item);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (GridItemViews.ItemViewHolder2) convertView.getTag();
                }
                // This is the item variable declared in case 0. Cases share one block scope, so it
                // is assigned here instead of declared again.
                item = getItem(position);
                holder2.keyView.setText(StringUtils.nullToEmpty(item.getName()));
                holder2.arrowView.setVisibility(View.VISIBLE);
                // A null count clears the text, so a recycled row never shows the previous item's
                // count.
                if (item.getCount() != null) {
                    holder2.valueView.setText(String.valueOf(item.getCount()));
                } else {
                    holder2.valueView.setText("");
                }
                break;
            case 2:
                CourseItemHolder holder3;
                if (convertView == null) {
                    convertView = getInflater().inflate(R.layout.course_list_item, parent, false);
                    holder3 = new CourseItemHolder();
                    holder3.iconView = convertView.findViewById(R.id.icon_wrapper);
                    holder3.keyView = convertView.findViewById(R.id.key);
                    holder3.valueView = convertView.findViewById(R.id.value);
                    ImageView arrow = convertView.findViewById(R.id.arrow);
                    convertView.setTag(holder3);
                } else {
                    holder3 = (CourseItemHolder) convertView.getTag();
                }
                item = getItem(position);
                holder3.keyView.setText(StringUtils.nullToEmpty(item.getName()));
                if (item.getCount() != null) {
                    holder3.valueView.setText(String.valueOf(item.getCount()));
                } else {
                    holder3.valueView.setText("");
                }
                // Runs on every bind so a reused row shows the current item's logo.
                ImageLoaderUtils.displayExercise(holder3.iconView, item.getLogo());
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        CourseResp2.CourseItem item = getItem(position);
        // Both paths return 2, so even a null item gets the course layout.
        if (item == null) {
            return 2;
        }
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the highest type returned; types run from 0 to 2, so the count is 3.
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Section headers (type 0) are disabled so they cannot be clicked. Since every position is
        // type 2, every row is enabled.
        return MixedListAdapter.this.getItemViewType(position) != 0;
    }

    /**
     * Holds the logo, name and count views of a course row.
     */
    class CourseItemHolder {
        ImageView iconView;
        TextView keyView;
        TextView valueView;
    }
}
