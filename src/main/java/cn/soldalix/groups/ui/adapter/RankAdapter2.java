/*
 * Drives a RecyclerView of ranking rows with two view types: type 0 is a header holding a title
 * and a horizontal list, and any other type is a clickable rank item. The AdapterCallback decides
 * each position's type and does all the binding. Item clicks go through this adapter, which reads
 * the holder and position from the clicked view's tags and passes them to the ItemClickListener.
 */
package cn.soldalix.groups.ui.adapter;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.List;

public class RankAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Public and assigned without a notify call, so callers refresh the RecyclerView after
     * changing it.
     */
    public List<T> items;

    private ItemClickListener clickListener;

    private AdapterCallback callback;

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView.Adapter's default type is 0, so without a callback every position is
        // treated as a header and nothing is bound.
        return callback != null ? callback.getItemViewType(position):super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (getItemViewType(i) != 0) {
            ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
            // The holder is stored under the icon_arrow id key and the position as the plain tag;
            // onClick reads both back. They are reset on every bind, so a recycled view reports
            // its current position.
            viewHolder.itemView.setTag(R.id.icon_arrow, itemViewHolder);
            viewHolder.itemView.setTag(Integer.valueOf(i));
            if (callback != null) {
                callback.bindItem(itemViewHolder, i);
            }
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            if (callback != null) {
                callback.bindHeader(headerViewHolder, i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Only item views get this listener in onCreateViewHolder, so both tags are set by the
            // time a click arrives.
            clickListener.onItemClick((ItemViewHolder)v.getTag(R.id.icon_arrow), (Integer)v.getTag());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType != 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rank_item, viewGroup, false);
            view.setOnClickListener(this);
            return new ItemViewHolder(view);
        } else {
            View s = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rank_header_item, viewGroup, false);
            return new HeaderViewHolder(s);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView titleView;
        public RecyclerView switchList;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.switch_root_view);
            titleView = (TextView)itemView.findViewById(R.id.title);
            switchList = (RecyclerView)itemView.findViewById(R.id.switch_list);
            switchList.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            // 0 is LinearLayoutManager's horizontal orientation, which lays the header's list out
            // sideways.
            manager.setOrientation(0);
            if (Build.VERSION.SDK_INT >= 9) {
                switchList.setLayoutManager(manager);
            }
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView numberView;
        public TextView keyView;
        public TextView valueView;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            numberView = (TextView)itemView.findViewById(R.id.number);
            keyView = (TextView)itemView.findViewById(R.id.key);
            valueView = (TextView)itemView.findViewById(R.id.value);
            iconView = (ImageView)itemView.findViewById(R.id.icon);
        }
    }


    public void setItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface ItemClickListener {

        public void onItemClick(ItemViewHolder viewHolder, int position);
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }


    /**
     * onBindViewHolder calls bindItem for positions whose type is nonzero and bindHeader for those
     * of type 0.
     */
    public interface AdapterCallback {

        // 绑定Item
        public void bindItem(ItemViewHolder holder, int position);

        // 绑定头Item
        public void bindHeader(HeaderViewHolder holder, int position);

        public int getItemViewType(int position);
    }
}
