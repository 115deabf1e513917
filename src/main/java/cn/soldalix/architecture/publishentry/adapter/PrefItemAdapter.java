/*
 * Shows page entries in a list, one row per entry with its name in the key text view.
 */
package cn.soldalix.architecture.publishentry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.PageResult;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;

public class PrefItemAdapter  extends ContextListAdapter<PageResult.PageEntry> {
    public PrefItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder in the view tag; a new row is inflated and gets its
        // holder only when convertView is null.
        PrefItemHolder holder = null;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.pref_item_a,null);
            holder = new PrefItemHolder();
            holder.keyView = (TextView) convertView.findViewById(R.id.key);
            convertView.setTag(holder);
        }else {
            holder = (PrefItemHolder) convertView.getTag();
        }
        PageResult.PageEntry obj = getItem(position);
        holder.keyView.setText(obj.getName());
        return convertView;
    }


    /**
     * Caches the key TextView so that reused rows skip findViewById.
     */
    public static class PrefItemHolder {
        public TextView keyView;

    }
}
