/*
 * Binds each GroupInfo to one row that shows its group name; the item list itself is kept by
 * BaseListAdapter.
 */
package cn.soldalix.groups.ui.publish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;

/**
 * The CRM users to choose from, by their group name.
 */
public class CrmUserAdapter extends BaseListAdapter<GroupInfo> {

    public CrmUserAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and inflates publish_select_item only otherwise.
        // The title is set every time, so a reused row drops its old name.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.publish_select_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getItem(position).getGroupName());
        return convertView;
    }
}
