/*
 * Feeds a RecyclerView from one untyped list that mixes section titles (SectionInfo), icon header
 * rows (SectionIcon) and member rows (every other element, read as GroupRelationInfo).
 * getItemViewType maps each element to code 1, 2 or 3 by its class. onCreateViewHolder inflates
 * the layout for that code and onBindViewHolder casts and fills by the same code, so the three
 * switches must stay in step. Header and member rows send clicks to the adapter itself, which
 * passes a position to the OnItemClickListener only for views tagged with custom_id. setItems
 * swaps the list and rebinds every row.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SectionIcon;
import cn.soldalix.groups.logic.transport.data.SectionInfo;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<BaseRVHolderWrapper> implements View.OnClickListener{

    private final LayoutInflater inflater;
    /**
     * Null until setItems is called; getItemCount then reports 0, so no binding or type lookup
     * runs against it.
     */
    public List items;
    private Context context;
    private OnItemClickListener itemListener;

    public GroupMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseRVHolderWrapper holder, int position) {
        // The type code decides which cast below is used; it comes from getItemViewType, so a
        // SectionInfo always lands in case 1, and so on.
        int type = getItemViewType(position);
        Object data = items.get(position);
        switch (type) {
            case 1:
                SectionInfo section = (SectionInfo) data;
                // The section string fills both arguments of the approval_item_format string.
                holder.setText(R.id.section_title, context.getString(R.string.approval_item_format, section.section, section.section));
                break;
            case 2:
                SectionIcon headerInfo = (SectionIcon) data;
                holder.setImageResource(R.id.icon, headerInfo.iconRes);
                holder.setText(R.id.title, headerInfo.section);
                // Header rows store their adapter position here so onClick can report it.
                // RecyclerView pools views by type, so member rows never carry this tag.
                holder.itemView.setTag(R.id.custom_id, position);
                break;
            case 3:
                GroupRelationInfo relation = (GroupRelationInfo) data;
                ImageLoaderUtils.displayAvatarImage((ImageView) holder.getView(R.id.icon), relation.getAvatar());
                holder.setGone(R.id.checkbox, false);
                holder.setText(R.id.name, StringUtils.emptyIfNull(relation.getName()));
                holder.setText(R.id.mobile_num, StringUtils.emptyIfNull(relation.getMobile()));
                holder.setVisible(R.id.hangup, true);
                holder.setImageResource(R.id.hangup, R.drawable.ic_drag);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Any element that is neither SectionInfo nor SectionIcon gets code 3 and is then cast to
     * GroupRelationInfo when bound, so the list may hold only these three classes.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof SectionInfo) {
            return 1;
        } else if (item instanceof SectionIcon) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onClick(View v) {
        // Views without the custom_id tag (member rows) and clicks made before a listener is set
        // are dropped.
        if (itemListener != null && v.getTag(R.id.custom_id) != null) {
            itemListener.onItemClick((Integer) v.getTag(R.id.custom_id));
        }
    }

    @Override
    public BaseRVHolderWrapper onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.list_section_item, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.group_member_header_item, parent, false);
                view.setOnClickListener(this);
                break;
            case 3:
                view = inflater.inflate(R.layout.group_member_list_item, parent, false);
                view.setOnClickListener(this);
                break;
        }
        BaseRVHolderWrapper holderWrapper = new BaseRVHolderWrapper(view);
        // Keeps the view type on the holder wrapper.
        holderWrapper.index = viewType;
        return holderWrapper;
    }

    public void setItems(List items) {
        this.items = items;
        // Rebinds every row because the new list can differ anywhere.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
