/*
 * List adapter for rank rows. The icon, title and description at each position come from three
 * callbacks rather than from item data. The listener set through setOnItemClickListener supplies
 * titles, and the one set through setOnItemLongClickListener supplies descriptions.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.ImageLoaderUtils;

public class RankAdapter extends DividerListAdapter {

    public interface IconProvider {
        String getIconUrl(int position);
    }

    private PrefItemAdapter.ItemTitle itemClickListener;
    private PrefItemAdapter.ItemDescription itemLongClickListener;
    private IconProvider iconProvider;

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        GridItemViews.ViewHolder viewHolder;
        // A holder is made and filled only for a newly inflated row and is kept in its tag, so
        // recycled rows skip the view lookups.
        if (convertView == null) {
            viewHolder = new GridItemViews.ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.praxis_rank_item, parent, false);
            viewHolder.initViews(viewHolder,convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GridItemViews.ViewHolder) convertView.getTag();
        }
        // The icon provider and both text callbacks are called without a null check, so all three
        // must be set before the list is bound.
        ImageLoaderUtils.displayRankIcon(viewHolder.icon, iconProvider.getIconUrl(position));
        viewHolder.title.setText(itemClickListener.getTitle(position));
        viewHolder.description.setText(itemLongClickListener.getDescription(position));

        return convertView;
    }

    /**
     * Despite its name, this supplies each row's title text through getTitle.
     */
    public void setOnItemClickListener(PrefItemAdapter.ItemTitle listener) {
        itemClickListener = listener;
    }

    /**
     * Despite its name, this supplies each row's description text through getDescription.
     */
    public void setOnItemLongClickListener(PrefItemAdapter.ItemDescription listener) {
        itemLongClickListener = listener;
    }

    public void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }

}
