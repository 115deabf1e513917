/*
 * Binds an organisation's groups to list rows, showing each group's name and member count. Each
 * row's arrow is shown only while the adapter is selectable. createView reuses the convert view
 * when one is given and inflates pref_item_a otherwise.
 */
package campus.arch.org.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The groups of an organisation as rows of a list: name and member count. Rows are enabled for
 * clicks only while the adapter is selectable.
 */
public class OrgGroupListAdapter extends ContextListAdapter<GroupInfo> {

    /**
     * Starts true. Changing it redraws every row through notifyDataSetChanged, so the arrows
     * follow the new value.
     */
    private boolean selectable = true;

    public OrgGroupListAdapter(Context context) {
        super(context);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = getInflater().inflate(R.layout.pref_item_a, parent, false);
        }
        GroupInfo group = getItem(position);
        ((TextView) view.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(group.getName()));
        // A null count leaves the value text empty rather than showing zero. Every field is set on
        // each bind because rows are reused.
        Integer count = group.getCount();
        ((TextView) view.findViewById(R.id.value)).setText(count != null ? String.valueOf(count) : "");
        view.findViewById(R.id.arrow).setVisibility(selectable ? View.VISIBLE : View.GONE);
        return view;
    }
}
