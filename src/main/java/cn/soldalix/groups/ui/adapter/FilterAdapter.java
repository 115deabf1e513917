/*
 * Shows ReportItem filters in a RecyclerView, each row's text taken from the item's data field.
 * The selected look comes from the item's isSelect flag. That flag lives in the items themselves:
 * setSelectedPosition rewrites every flag and redraws, and each bind reads the flags back. Taps
 * are not acted on here but are passed to the listener with the position and the whole list, so
 * the page decides whether to call setSelectedPosition.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportItem;

import java.util.List;

/**
 * A strip of filters: each item shows its data text, and the selected one is marked.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

    /**
     * The caller's list is kept as given, so changes made to it show after the next notify call.
     */
    private final List<ReportItem> items;
    private final LayoutInflater inflater;
    private OnItemClickListener listener;

    public FilterAdapter(List<ReportItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the item at the position as the only selected one.
     */
    public void setSelectedPosition(int position) {
        // Every item is rewritten, so a position outside the list, such as -1, clears all the
        // flags.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIsSelect(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ReportItem item = items.get(position);
        holder.text.setText(item.data);
        // isSelect may be null, and comparing with TRUE treats null as unselected; both the row
        // and its text get the state so either one's selector can react.
        holder.itemView.setSelected(Boolean.TRUE.equals(item.isSelect));
        holder.text.setSelected(Boolean.TRUE.equals(item.isSelect));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time so it stays right after items move.
                    listener.onItemClick(v, holder.getAdapterPosition(), items);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<ReportItem> list);
    }
}
