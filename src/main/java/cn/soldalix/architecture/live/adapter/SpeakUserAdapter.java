/*
 * Binds each speaking member to a row of the live member layout, filling in only the avatar and
 * the name.
 */
package cn.soldalix.architecture.live.adapter;

import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 发言用户列表
 * <p>
 * The members who speak in a live lesson, as a watcher sees them.
 */
public class SpeakUserAdapter extends BaseQuickAdapter<VideoMeetingInfo.MemberInfo2, BaseRVHolderWrapper> {

    public SpeakUserAdapter() {
        super(R.layout.live_member_item);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the member (MemberListThumbAdapter uses the member's client
        // id). A member that moves up or down the list gets a new id.
        return position;
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.MemberInfo2 item) {
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoader.loadAvatar(mContext, item.avatar, avatar);
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.userName));
    }
}
