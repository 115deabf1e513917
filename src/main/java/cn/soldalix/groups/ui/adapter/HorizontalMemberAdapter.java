/*
 * RecyclerView adapter that shows GroupRelationInfo entries as icon-and-name cells, each with a
 * delete badge. Each cell's root view carries its position as tag and sends clicks through this
 * adapter's onClick to the OnItemClickListener, when one is set. When the first cell is bound, it
 * is measured and its height is copied to the HorizontalSelectGroupMemberView passed to
 * setMemberView, so that container matches one cell's height. setGroups replaces the list and
 * refreshes all cells, while the constructor's list is used as given.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class HorizontalMemberAdapter extends RecyclerView.Adapter<HorizontalMemberAdapter.MemberHolder> implements View.OnClickListener{
    private List<GroupRelationInfo> groups;
    private Context context;
    private int layoutId = R.layout.horizontal_gridview_item;
    private OnItemClickListener listener;
    private HorizontalSelectGroupMemberView memberView;
    public HorizontalMemberAdapter(List<GroupRelationInfo> infoList,  Context context) {
        this.groups = infoList;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * Reads back the position stored as the root view's tag during binding.
     */
    @Override
    public void onClick(View v) {
        if (listener!=null){
            listener.onItemClick(v,(int)v.getTag());

        }
    }

    /**
     * 给自己的item设置监听器的接口回调
     */
    public interface OnItemClickListener {
        /**
         * @param itemView 你点击的view
         */
        default void onItemClick(View itemView, int position) {
            // By default, onItemClick forwards to onMemberItemClick, which does nothing, so an
            // implementation may override either method.
            onMemberItemClick(itemView, position);
        }

        default void onMemberItemClick(View itemView, int position) {
        }

    }

    /**
     * Swapping the list calls notifyDataSetChanged, so every visible cell is rebound.
     */
    public void setGroups(List<GroupRelationInfo> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        GroupRelationInfo group = groups.get(position);
        if (group != null) {
            holder.name.setText(StringUtils.nullToEmpty(group.getName()));
            String uri;
            // A non-empty isGroup string uses displayClassAvatar, otherwise displayIcon; both
            // branches load the same thumbnail URL built from the avatar.
            if (!StringUtils.isEmpty(group.getIsGroup())){
                uri= ApiUrls.getThumbnailUrl(group.getAvatar());
                ImageLoaderUtils.displayClassAvatar(holder.icon, uri);
            }else {
                uri = ApiUrls.getThumbnailUrl(group.getAvatar());
                ImageLoaderUtils.displayIcon(holder.icon, uri);
            }
            holder.delete.setImageResource(R.drawable.ic_grid_item_delete);
            // The position tag is rewritten on every bind, so recycled cells report their current
            // position when clicked.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(this);
            if(position==0){
                if (memberView!=null){
                    // measure(0, 0) asks for the unconstrained size, because the cell may not be
                    // laid out yet; only position 0 sets the container height.
                    holder.rootView.measure(0,0);
                    ViewGroup.LayoutParams layoutParams= memberView.getLayoutParams();
                    layoutParams.height=holder.rootView.getMeasuredHeight();
                    memberView.setLayoutParams(layoutParams);
                }
            }
        }
    }
   public void setMemberView(HorizontalSelectGroupMemberView parentView){
        this.memberView=parentView;
    }

     /**
      * Looks up the root, icon, delete badge and name once per created cell.
      */
     class MemberHolder extends RecyclerView.ViewHolder{
        ImageView icon,delete;
         View rootView;
        TextView name;
        public MemberHolder(View v){
            super(v);
            rootView=v.findViewById(R.id.rootView);
            icon= (ImageView) v.findViewById(R.id.icon);
            delete= (ImageView) v.findViewById(R.id.delete);
            name= (TextView) v.findViewById(R.id.name);
        }
    }
}
