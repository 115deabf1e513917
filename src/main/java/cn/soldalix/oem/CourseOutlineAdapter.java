/*
 * Lists a course's outlines, each a tappable row whose media files can be opened beneath it.
 * expanded holds the adapter positions of the open rows. A tap on a row toggles its position there
 * and rebinds just that row. onBindViewHolder rebuilds the media views every time and shows them
 * only when the position is open. setData replaces the outlines and closes every row. A tap on a
 * media row passes its FileInfo to the ItemListener, if one is set.
 */
package cn.soldalix.oem;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.FileInfo;
import cn.soldalix.groups.logic.transport.data.MediaGroup;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The course directory: one row per outline, whose medias show when the row is tapped. Tapping a
 * media hands it to the ItemListener.
 */
public class CourseOutlineAdapter extends RecyclerView.Adapter<CourseOutlineAdapter.OutlineHolder> {

    /**
     * Receives the file whose row was tapped. With no listener set, media taps do nothing.
     */
    public interface ItemListener {
        void onItemClick(FileInfo file);
    }

    private final List<MediaGroup> outlines = new ArrayList<>();
    /**
     * Holds positions rather than outlines, so they are only valid for the current list; setData
     * clears them for that reason.
     */
    private final List<Integer> expanded = new ArrayList<>();
    private ItemListener itemListener;

    public void setData(List<MediaGroup> data) {
        outlines.clear();
        expanded.clear();
        if (data != null) {
            // A null list leaves the adapter empty.
            outlines.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public OutlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OutlineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_outline_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final OutlineHolder holder, int position) {
        MediaGroup outline = outlines.get(position);
        holder.name.setText(StringUtils.nullToEmpty(outline.getName()));
        // Holders are reused across positions, so the old media rows are removed before this
        // outline's are added. Without this, rows from another outline would pile up.
        holder.medias.removeAllViews();
        List<FileInfo> files = outline.getMedias();
        if (files != null) {
            for (final FileInfo file : files) {
                TextView row = (TextView) LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.course_outline_media_item, holder.medias, false);
                row.setText(StringUtils.nullToEmpty(file.getFileName()));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so one set after binding is still
                        // used.
                        if (itemListener != null) {
                            itemListener.onItemClick(file);
                        }
                    }
                });
                holder.medias.addView(row);
            }
        }
        // Views for all the medias exist even when the row is closed; only their visibility
        // changes.
        holder.medias.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // p is boxed on purpose, because List.remove(Object) removes the value while
                // remove(int) would remove by index. For example, with expanded = [2], tapping row
                // 2 removes 2 and closes the row. Tapping it again finds nothing to remove, so 2
                // is added and the row opens. getAdapterPosition gives the row's current position,
                // not the one captured at bind time.
                Integer p = holder.getAdapterPosition();
                if (!expanded.remove(p)) {
                    expanded.add(p);
                }
                // Rebinding only this row applies the new visibility.
                notifyItemChanged(p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return outlines.size();
    }

    static class OutlineHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout medias;

        OutlineHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            // The media rows built in onBindViewHolder are added to this container.
            medias = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }
}
