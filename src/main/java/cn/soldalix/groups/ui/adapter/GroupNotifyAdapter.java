/*
 * Shows a list of notices of any type, each as its String.valueOf text in the content view of the
 * message item layout. setNotices swaps the list and redraws at once.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soldalix.groups.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of a group, one line each.
 */
public class GroupNotifyAdapter extends BaseAdapter {

    private final Context context;
    private List<?> notices = new ArrayList<>();

    public GroupNotifyAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(List<?> notices) {
        // Null becomes an empty list so getCount and getItem never see null.
        this.notices = notices == null ? new ArrayList<>() : notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given, but its text is set on every
        // bind; a null notice shows as the text "null".
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_adapter_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.content)).setText(String.valueOf(getItem(position)));
        return convertView;
    }
}
