package cn.soldalix.architecture.live.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 成员缩略图列表
 * <p>
 * The members of a live room as thumbnails. When only online members are to be shown, offline
 * ones stay in the list but are dimmed, so that positions and stable ids don't move.
 */
public class MemberListThumbAdapter extends BaseQuickAdapter<VideoMeetingInfo.MemberInfo2, BaseRVHolderWrapper> {

    private boolean showOnlyOnline;

    public MemberListThumbAdapter() {
        super(R.layout.live_member_thumb_item);
    }

    public void setShowOnlyOnline(boolean showOnlyOnline) {
        if (this.showOnlyOnline != showOnlyOnline) {
            this.showOnlyOnline = showOnlyOnline;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids follow the member, not its place in the list.
        VideoMeetingInfo.MemberInfo2 member = getItem(position);
        return member != null && member.clientId != null ? member.clientId.hashCode() : position;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.MemberInfo2 item) {
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoader.loadAvatar(mContext, item.avatar, avatar);
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.userName));
        helper.itemView.setAlpha(showOnlyOnline && !Boolean.TRUE.equals(item.getOnline()) ? 0.4f : 1f);
    }
}
