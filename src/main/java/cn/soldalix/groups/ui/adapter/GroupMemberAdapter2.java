/*
 * Turns a mixed list of section titles and group member records into list rows, picking a layout
 * for each item by its runtime type. getItemViewType maps GroupRelationInfo items to type 1 and
 * everything else to type 0. createView then inflates or reuses a view holder for that type and
 * hands member rows to bindItem and bindCheckState. The selectedIds list set by the caller decides
 * which member check boxes are ticked. isSelectable and getItemBackground supply the base adapter
 * with the selection rule and background for each row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * 群组成员的列表Adapter
 */
public class GroupMemberAdapter2 extends SectionListAdapter {
    private LayoutInflater inflater;

    /**
     * User ids whose rows show a ticked check box. The caller's list is stored by reference and
     * read on every bind; null means no row is ticked.
     */
    private List<String> selectedIds;

    public GroupMemberAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent, int type) {
        // The type comes from getItemViewType: 0 is a section header, 1 is a member row.
        switch (type) {
            case 0: {
                GridItemViews.SectionViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                    holder = new GridItemViews.SectionViewHolder();
                    // The holder is stored as the view's tag so that a recycled convertView can
                    // recover it in the else branch without repeating the view lookups.
                    convertView.setTag(holder);
                    holder.initViews(convertView);
                } else {
                    holder = (GridItemViews.SectionViewHolder) convertView.getTag();
                }
                // A section item may be any object, and its String.valueOf form becomes the header
                // text.
                holder.titleView.setText(String.valueOf(getItem(position)));
            }
            break;

            case 1: {
                GridItemViews.GroupMemberViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.group_member_list_item, parent, false);
                    holder = new GridItemViews.GroupMemberViewHolder();
                    convertView.setTag(holder);
                    holder.initViews(convertView);

                    // These lookups fill the holder fields that bindItem and bindCheckState read
                    // on every bind.
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.name);
                    holder.subjectsView = (TextView) convertView.findViewById(R.id.subjects);
                    holder.mobileView = (TextView) convertView.findViewById(R.id.mobile_num);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    holder.headTeacherView = (TextView) convertView.findViewById(R.id.head_teacher);
                } else {
                    holder = (GridItemViews.GroupMemberViewHolder) convertView.getTag();
                }
                // getItemViewType returns 1 only for GroupRelationInfo instances, so this cast
                // matches the type that chose this branch.
                GroupRelationInfo info = (GroupRelationInfo) getItem(position);
                bindItem(info, holder);
            }
            break;
        }
        return convertView;
    }

    /**
     * 是否选中的uid集合
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is not an instance of anything, so it falls through to type 0 and is drawn
        // as a section header.
        Object o = getItem(position);
        if (o instanceof GroupRelationInfo) {
            return 1;
        }
        return 0;
    }


    /**
     * Every view is either filled or reset, so a recycled row never keeps the previous member's
     * avatar, text or badge.
     */
    private void bindItem(GroupRelationInfo info, GridItemViews.GroupMemberViewHolder holder) {
        if (info != null) {
            ImageLoaderUtils.displayUserAvatar(holder.avatarView, info.getAvatar());
            holder.nameView.setText(StringUtils.nullToEmpty(info.getName()));
            holder.mobileView.setText(StringUtils.nullToEmpty(info.getMobile()));
            // A user type of "1" shows the subjects; any other value, including null, shows the
            // description instead.
            if ("1".equals(info.getUserType())) {
                holder.subjectsView.setText(StringUtils.nullToEmpty(info.getSubjects()));
            } else {
                holder.subjectsView.setText(StringUtils.nullToEmpty(info.getDescription()));
            }
            // The badge is shown only when containsToken finds the string form of
            // EnableState.enabled in the head-teacher flag; otherwise it is hidden explicitly so
            // that a reused row does not keep it.
            if (StringUtils.containsToken(String.valueOf(Constants.EnableState.enabled), info.getHeadTeacherFlag())) {
                holder.headTeacherView.setVisibility(View.VISIBLE);
            } else {
                holder.headTeacherView.setVisibility(View.GONE);
            }
        } else {
            // Any avatar load tied to this view is cancelled before the default image is set.
            ImageLoaderUtils.cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.ic_avatar_def_2);
            holder.nameView.setText("");
            holder.subjectsView.setText("");
            holder.mobileView.setText("");
            holder.headTeacherView.setVisibility(View.GONE);
        }

        bindCheckState(info, holder);
    }

    /**
     * Without a user id, the check box is hidden. Otherwise it is ticked when selectedIds contains
     * the id, and a null selectedIds leaves every box unticked.
     */
    private void bindCheckState(GroupRelationInfo info, GridItemViews.GroupMemberViewHolder holder) {
        // 如果没有数据或uid，则不显示选中状态
        if (info == null || info.getUserId() == null) {
            holder.checkBox.setVisibility(View.GONE);
            return;
        }

        boolean isSelected = selectedIds != null && selectedIds.contains(info.getUserId());
        holder.checkBox.setChecked(isSelected);
        holder.checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isSelectable(int position, int type) {
        if (type == 1) {
            GroupRelationInfo info = (GroupRelationInfo) getItem(position);
            if (info != null && info.getUserId() != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getItemBackground(int position, boolean isSelected) {
        // A selected row uses bg_notify_list_item, and any other row uses the background without a
        // divider.
        return isSelected ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
    }
    
}
