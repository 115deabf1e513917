package cn.soldalix.architecture.live.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 主播端发言列表
 * <p>
 * The anchor's list of members who asked to speak or speak now. The button of a row carries its
 * member as tag: status 1 lets the member speak, status 2 stops it; other statuses show no button.
 */
public class AnchorSpeakUserAdapter extends BaseQuickAdapter<VideoMeetingInfo.MemberInfo2, BaseRVHolderWrapper> {

    public AnchorSpeakUserAdapter() {
        super(R.layout.live_member_item);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, VideoMeetingInfo.MemberInfo2 item) {
        ImageView avatar = helper.getView(R.id.avatar);
        ImageLoader.loadAvatar(mContext, item.avatar, avatar);
        helper.setText(R.id.name, StringUtils.nullToEmpty(item.userName));
        View speakButton = helper.getView(R.id.speak_btn);
        speakButton.setTag(item);
        if (item.speakBtnStatus == 1) {
            helper.setText(R.id.speak_btn, R.string.live_allow_speak);
            speakButton.setBackgroundColor(0xFF2E7D32);
            speakButton.setVisibility(View.VISIBLE);
        } else if (item.speakBtnStatus == 2) {
            helper.setText(R.id.speak_btn, R.string.live_stop_speak);
            speakButton.setBackgroundColor(0xFFC62828);
            speakButton.setVisibility(View.VISIBLE);
        } else {
            speakButton.setVisibility(View.GONE);
        }
        helper.addOnClickListener(R.id.speak_btn);
    }
}
