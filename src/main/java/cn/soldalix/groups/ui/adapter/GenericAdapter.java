/*
 * Lets a page draw person rows without subclassing. A row is inflated only when no recycled view
 * is given; its three child views are then found once and kept in a ViewHolder stored as the row's
 * tag. Every bind, new or recycled, hands the holder, position and row to the bind listener.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * A list of person rows (avatar, name, result). The page fills each row through its
 * {@link OnItemBindListener}; without one the rows stay empty.
 */
public class GenericAdapter<T> extends ContextListAdapter<T> {

    private OnItemBindListener bindListener;

    public GenericAdapter(Context context) {
        super(context);
    }

    public void setOnItemBindListener(OnItemBindListener listener) {
        this.bindListener = listener;
    }

    /**
     * A recycled row reuses the holder from its tag.
     */
    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = getInflater().inflate(R.layout.generic_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.resultView = (TextView) view.findViewById(R.id.value);
            view.setTag(holder);
        } else {
            // The tag was set when this row was inflated above; if the bind listener replaces it,
            // this cast fails when the row is reused.
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row still shows its last position's content, so the listener must set every
        // field it uses.
        if (bindListener != null) {
            bindListener.bindItem(holder, position, view);
        }
        return view;
    }

    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView resultView;
    }

    public interface OnItemBindListener {
        void bindItem(ViewHolder holder, int position, View view);
    }
}
