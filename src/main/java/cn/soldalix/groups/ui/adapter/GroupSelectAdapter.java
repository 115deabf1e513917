/*
 * Builds a multi-select list of GroupInfo entries that mixes section headers with selectable rows.
 * getItemViewType marks entries whose id text is empty as headers (type 0) and all others as rows
 * (type 1). createView then inflates list_section_item or select_list_item_a to match and reuses
 * the holder stored in the tag. Each row's checkbox shows whether its id is in the list passed to
 * setSelectedIds, and the SectionListAdapter base gets row backgrounds from getItemBackground.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.view.GridItemViews.AppSwitchViewHolder;
import cn.soldalix.groups.ui.view.GridItemViews.SectionViewHolder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;

public class GroupSelectAdapter extends SectionListAdapter {

    private final Context context;
    /**
     * Checked with contains against GroupInfo.getId(), so ids must be equal Long values; when it
     * is null, every row is unchecked.
     */
    private ArrayList<Long> selectedIds;
    private LayoutInflater inflater;
    public GroupSelectAdapter(Context ctx){
        context = ctx;
        inflater = LayoutInflater.from(context);
        // Leaves no divider after the final row.
        setDividerAfterLast(false);
    }

    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }
    @Override
    public int getItemViewType(int position) {
        // items without an id are section headers
        if (StringUtils.isEmpty(((GroupInfo) getItem(position)).getId().toString())){
            return 0;
        }
        return 1;
    }
    @Override
    public View createView(int position, View convertView, ViewGroup parent, int viewType) {
        GroupInfo info = (GroupInfo) getItem(position);
        // The view type comes from getItemViewType, so a recycled convertView is expected to carry
        // the holder class that matches that type.
        if (viewType==0){
            SectionViewHolder sectionHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                sectionHolder = new SectionViewHolder();
                sectionHolder.bind(convertView);
                convertView.setTag(sectionHolder);
            } else {
                sectionHolder = (SectionViewHolder) convertView.getTag();
            }
            sectionHolder.title.setText(StringUtils.nullToEmpty(info.getName()));
        }
       else if (viewType==1) {
            AppSwitchViewHolder holder = null;
            if (convertView==null){
                convertView = inflater.inflate(R.layout.select_list_item_a, parent, false);
                holder = new AppSwitchViewHolder();
                holder.root = convertView.findViewById(R.id.group);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.key = (TextView) convertView.findViewById(R.id.key);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                // The arrow area is hidden on these rows, which only toggle their checkbox.
                convertView.findViewById(R.id.arrow_root).setVisibility(View.GONE);
                ((CheckableHelper.CheckableItemView) holder.root).setCheckableChild(holder.checkBox);
                convertView.setTag(holder);
            }else {
                holder= (AppSwitchViewHolder) convertView.getTag();
            }
            holder.key.setText(StringUtils.nullToEmpty(info.getName()));
            // groupName is read directly as a field. When it is non-empty it is shown through the
            // resident_fmt string; otherwise the value line is hidden.
            String name = info.groupName;
            if (StringUtils.isNotEmpty(name)) {
                holder.value.setVisibility(View.VISIBLE);
                holder.value.setText(context.getString(R.string.resident_fmt, name));
            } else {
                holder.value.setVisibility(View.GONE);
            }
            // Both branches set the state explicitly, so a recycled row does not keep the previous
            // entry's check.
            if (selectedIds != null && selectedIds.contains(info.getId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }

    @Override
    protected int getItemBackground(int position, boolean isOnlyChild) {
        // isOnlyChild gets the check-list divider; every other row gets the no-divider background.
        return isOnlyChild ? R.drawable.bg_check_list_item_divider : R.drawable.bg_pref_item_divider_none;
    }
}
