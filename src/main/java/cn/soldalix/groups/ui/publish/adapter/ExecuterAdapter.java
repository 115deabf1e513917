/*
 * Fills one publish_select_item row per category, with the name in title and the extension text,
 * shown as the executer, in value.
 */
package cn.soldalix.groups.ui.publish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;

/**
 * The work categories with who executes each: the category name and the executer's name.
 */
public class ExecuterAdapter extends BaseListAdapter<CategoryResp.Category> {

    public ExecuterAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.publish_select_item, parent, false);
        }
        CategoryResp.Category category = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(category.getName());
        String executer = category.getExtension();
        ((TextView) convertView.findViewById(R.id.value)).setText(executer == null ? "" : executer);
        return convertView;
    }
}
