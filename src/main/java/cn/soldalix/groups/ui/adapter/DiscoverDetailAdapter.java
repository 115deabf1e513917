/*
 * Recycler adapter that lists FileMessage items by file name and highlights one selected row with
 * its own background and link-colored text.
 */
package cn.soldalix.groups.ui.adapter;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.FileMessage;
import cn.soldalix.groups.utils.AppResources;

public class DiscoverDetailAdapter extends SimpleAdapter<FileMessage> {

    /**
     * The value -1 matches no adapter position, so no row is highlighted until setSelectedPosition
     * is called.
     */
    private int selectedPosition = -1;

    public DiscoverDetailAdapter() {
        super(R.layout.item_discover_detail);
    }

    @Override
    protected void convert(BaseRVHolderWrapper holder, FileMessage item) {
        // Runs any ItemListener set on SimpleAdapter first; the selection style and file name
        // below are applied after it.
        super.convert(holder, item);
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.setBackgroundRes(R.id.ctl_root, R.drawable.bg_video_play_shape);
            holder.setTextColor(R.id.tv_name, AppResources.getColor3(R.color.link_text));
        } else {
            holder.setBackgroundRes(R.id.ctl_root, R.drawable.bg_video_unplay_shape);
            holder.setTextColor(R.id.tv_name, AppResources.getColor3(R.color.text_333333_color));
        }
        holder.setText(R.id.tv_name, item.getFileName());
    }

    /**
     * Only stores the position; rows restyle when they are next bound, so the caller must refresh
     * the list for the change to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
