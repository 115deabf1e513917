package cn.soldalix.groups.live2;

import android.support.annotation.Nullable;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;

/**
 * 会议上下文，提供会议状态在其他模块使用。
 */
public interface MeetingContext extends ClassroomCallback {

    /**
     * 获取会议中的一些信息工具。
     */
    LiveMemberManager getLiveUtil();

    /**
     * 获取会议。
     */
    @Nullable
    TrtcLiveRoom getMeetingSession();
}
