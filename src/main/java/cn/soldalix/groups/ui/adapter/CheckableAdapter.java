/*
 * Generic list adapter whose rows each hold a key, a value and a checkbox. It only inflates and
 * recycles the rows. Filling them is left to an OnItemCheckListener, which gets the position and
 * the holder on every createView call.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.GridItemViews;

public class CheckableAdapter<T> extends ContextListAdapter<T> {

    /**
     * <p>Select adapter.</p>
     */
    public CheckableAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        GridItemViews.CheckItemHolder holder;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.pref_item_with_check, parent, false);
            holder = new GridItemViews.CheckItemHolder();
            holder.keyView = (TextView) convertView.findViewById(R.id.key);
            holder.valueView = (TextView) convertView.findViewById(R.id.value);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            // The generic titleView and checkView names point at the same widgets as keyView and
            // checkBox, so code using either name reaches one view.
            holder.titleView = holder.keyView;
            holder.checkView = holder.checkBox;
            convertView.setTag(holder);
        } else {
            holder = (GridItemViews.CheckItemHolder) convertView.getTag();
        }
        // Runs for recycled rows too, so the listener must set every field it relies on. With no
        // listener, a reused row keeps what the previous item left.
        if (listener != null) {
            listener.onItemCheck(position, holder);
        }
        return convertView;
    }

    /**
     * Can be replaced at any time; rows bound after the change use the new listener.
     */
    private OnItemCheckListener listener;
    public void setListener(OnItemCheckListener l) {
        listener = l;
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position, GridItemViews.CheckItemHolder holder);
    }
}
