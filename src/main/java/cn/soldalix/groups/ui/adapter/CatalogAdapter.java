/*
 * Renders category items in two row layouts. Items whose type string equals "11" become group
 * rows, and all others become content rows; both show only the item name, in the TextView with id
 * key. getItemViewType picks the type for a position. createView receives a type, then either
 * reuses the holder stored in convertView's tag or inflates the matching layout and tags it with a
 * new holder.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.StringUtils;

public class CatalogAdapter extends SectionListAdapter {

    /**
     * Created once from the constructor's context and shared by both row kinds.
     */
    private LayoutInflater inflater;

    /**
     * 用指定的{@link android.content.Context}构造
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CatalogAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent,
                           int type) {
        CategoryResp.Category item = (CategoryResp.Category) getItem(position);
        // A recycled convertView is cast to SectionViewHolder, so for this branch it must come
        // from a row inflated as catalog_item_group.
        if (type == 0) {
            GridItemViews.SectionViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.catalog_item_group,
                        parent, false);
                holder = new GridItemViews.SectionViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.key);
                convertView.setTag(holder);
            } else {
                holder = (GridItemViews.SectionViewHolder) convertView.getTag();
            }
            holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
        } else if (type == 1) {
            CatalogHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.catalog_item_content, parent,
                        false);
                holder = new CatalogHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.key);
                TextView valueView = (TextView) convertView
                        .findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (CatalogHolder) convertView.getTag();
            }
            // A null item passes null to nullToEmpty here, so the row shows empty text instead of
            // failing.
            holder.titleView.setText(StringUtils.nullToEmpty(item == null ? null : item.getName()));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        CategoryResp.Category item = (CategoryResp.Category) getItem(position);
        // A position with no item falls back to the content type 1, which createView handles with
        // its null-safe branch.
        if(item == null) return 1;
        //是否是分组
        String type = item.getType();
        // equals is called on the literal, so a null type is safe. For example, type "11" returns
        // 0, while "12" or null returns 1.
        if ("11".equals(type)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holds the title view of a content row so a recycled row skips findViewById.
     */
    class CatalogHolder {
        TextView titleView;
    }

    @Override
    protected boolean isSectionHeader(int position) {
        // Reports every position as a section header to the base class, whatever its view type.
        return true;
    }
}
