/*
 * Host version of the meeting screen. It shows the tab bar, starts on the member tab, and on
 * entering the room takes the main view with its own camera and an open mic. Main-view changes go
 * through the base switchMainVideo, which broadcasts them with command 1, and each newcomer
 * triggers that broadcast again. The mode fields track which video adapter is installed, so a
 * change in thumb count swaps the list for thumbnails or back, while a raised hand moves the
 * member to the top of the list.
 */
package cn.soldalix.architecture.video_meeting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Collections;

/**
 * 视频会议主持人页
 *
 */
@FragmentName("CompereVideoMeetingFragment")
public class CompereVideoMeetingFragment extends BaseVideoMeetingFragment {

    /**
     * Mode values compared in updateAdapterMode; currentMode starts in list mode.
     */
    public int listMode = 0;
    public int thumbMode = 1;
    public int currentMode = listMode;

    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
        // Recording the mic as on before switching means switchMainVideo, seeing micOn true,
        // leaves the open mic alone.
        updateMicState(true);
        switchMainVideo(getCurrentUserId());
    }

    @Override
    public void onCameraReady() {
    }

    @Override
    public void onMicReady() {
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
    }

    @Override
    public void onMemberUpdated(VideoMeetingInfo.MemberInfo2 member) {

    }

    @Override
    public void onRoomClosed() {
    }

    @Override
    public void onUserQualityChanged(String userId, int quality) {

    }

    @Override
    public void onCommand(int event, VideoMeetingInfo.MemberInfo info, String senderUserId) {
        super.onCommand(event, info, senderUserId);
        // 4：成员申请发言，置顶该成员
        if (event == 4) {
            VideoMeetingInfo.MemberInfo2 member = meetingController.getMemberManager().findMemberByClientId(senderUserId);
            if (member != null) {
                member.setDeclareStatus(true);
                // indexOfUser gives -1 unless overridden, and then the flag stays set but the list
                // order is left alone.
                int pos = indexOfUser(senderUserId);
                if (pos == -1) {
                    return;
                }
                getVideoAdapter().notifyItemChanged(pos);
                // The member moves to the top by swapping with row 0: from position 3 it goes to 0
                // and the old first goes to 3. The first notice is sent before the swap, but rows
                // rebind on the next layout pass against the swapped data.
                Collections.swap(getVideoAdapter().getData(), pos, 0);
                getVideoAdapter().notifyItemChanged(0);
            }
        }
    }

    @Override
    public int getDefaultTab() {
        return 1;
    }

    @Override
    public void onOtherUserEnter(String userId, VideoMeetingInfo.MemberInfo2 member) {
        super.onOtherUserEnter(userId, member);
        // When the adapter changed, installing it redraws every row. Otherwise only the new last
        // row is inserted, offset by the header count: 4 items and 1 header give position 4.
        boolean changed = updateAdapterMode();
        if (!changed) {
            BaseQuickAdapter adapter = getVideoAdapter();
            adapter.notifyItemInserted(adapter.getData().size() - 1 + adapter.getHeaderLayoutCount());
        }
        // Tells the room, newcomer included, who is in the main view.
        sendJoinRequest();
    }

    @Override
    public void onOtherUserExit(String userId, VideoMeetingInfo.MemberInfo2 member) {
        super.onOtherUserExit(userId, member);
    }

    @Override
    public void onClick(View v) {
        if (R.id.self_video_view == v.getId()) {
            // Tapping the self preview brings the host's own camera back to the main view.
            switchMainVideo(getCurrentUserId());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selfVideoView.setOnClickListener(this);
    }

    /**
     * Returns true only when the thumb count crossed zero and a new adapter was installed.
     */
    private boolean updateAdapterMode() {
        int mode = meetingController.getMemberManager().getThumbCount() <= 0 ? listMode : thumbMode;

        if (currentMode != mode) {
            setAdapterMode(mode);
            return true;
        }
        return false;
    }

    public void setAdapterMode(int mode) {
        currentMode = mode;
        // getVideoAdapter chooses by thumb count itself, so the adapter set here matches the mode
        // just computed.
        BaseQuickAdapter adapter = getVideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean showsTabs() {
        return true;
    }
}
