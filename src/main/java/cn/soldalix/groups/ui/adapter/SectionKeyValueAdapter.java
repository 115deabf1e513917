/*
 * Renders category nodes as section headers or key/value rows. getItemViewType picks the type from
 * isCreateRead. createView takes a type and reuses or creates the holder for it. Headers show the
 * name and extension text. Rows show the title and hasExtension text, with a background from
 * getItemBackground chosen by whether the node is last.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CoursePushData;
import cn.soldalix.groups.utils.StringUtils;

public class SectionKeyValueAdapter extends SectionListAdapter {

    private LayoutInflater inflater;

    /**
     * 用指定的{@link android.content.Context}构造
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public SectionKeyValueAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent,
                           int type) {
        // Cast from the base class's item; both branches read fields from it.
        CoursePushData.CategoryNode item = (CoursePushData.CategoryNode) getItem(position);
        if (type == 0) {
            SectionHolder holder;
            if (convertView == null) {
                // A recycled convertView is cast to SectionHolder, so for this branch it must come
                // from a row inflated as list_read_section_item.
                convertView = inflater.inflate(R.layout.list_read_section_item,
                        parent, false);
                holder = new SectionHolder();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.section_title);
                holder.countView = (TextView) convertView
                        .findViewById(R.id.push_count);
                convertView.setTag(holder);
            } else {
                holder = (SectionHolder) convertView.getTag();
            }
            holder.titleView.setText(StringUtils.nullToEmpty(item.getName()));
            // The header's count text is the extension string, shown empty when null.
            holder.countView.setText(StringUtils.nullToEmpty(item.getExtension()));
        } else if (type == 1) {
            PrefItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pref_item_a, parent,
                        false);
                holder = new PrefItemHolder();
                holder.keyView = (TextView) convertView.findViewById(R.id.key);
                holder.valueView = (TextView) convertView
                        .findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (PrefItemHolder) convertView.getTag();
            }
            // Set on every bind, so the title never wraps even in a reused row.
            holder.keyView.setSingleLine(true);
            holder.keyView.setText(StringUtils.nullToEmpty(item.getTitle()));
            holder.valueView.setText(StringUtils.nullToEmpty(item
                    .getHasExtension()));
            // The last node passes false to getItemBackground and every other node passes true.
            // The background is reset on each bind, so a recycled row never keeps a wrong one.
            convertView.setBackgroundResource(item.isLast() ? getItemBackground(
                    position, false)
                    : getItemBackground(position, true));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        CoursePushData.CategoryNode item = (CoursePushData.CategoryNode) getItem(position);
        // If StringUtils.isEmpty reports the value empty, the node is a section header (0);
        // otherwise it is a key/value row (1).
        String isCreateRead = item.getIsCreateRead();
        if (StringUtils.isEmpty(isCreateRead)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holds the title and count views of a section header row.
     */
    class SectionHolder {
        TextView titleView;
        TextView countView;
    }

    /**
     * Holds the key and value views of a key/value row.
     */
    class PrefItemHolder {
        TextView keyView;
        TextView valueView;
    }

    @Override
    protected boolean isSectionHeader(int position) {
        // Reports every position as a section header to the base class, whatever its view type.
        return true;
    }
}
