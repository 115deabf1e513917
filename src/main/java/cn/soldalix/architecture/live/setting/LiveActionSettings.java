package cn.soldalix.architecture.live.setting;

import java.io.Serializable;

import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 直播互动设置
 * <p>
 * The switches of a live lesson or cloud classroom: whether watchers may speak, reply and share,
 * whether the member list and the recording show, the HD picture, and the invite code. They are
 * set on the publish screen, sent with the lesson (as the string flags of {@link ActivityInfo})
 * and changed during the lesson by the anchor's notices.
 */
public class LiveActionSettings implements Serializable {

    public boolean allowSpeak;
    public boolean allowReply;
    public boolean allowShare;
    public boolean showUserList;
    public boolean showRecording;
    public boolean hd;
    public String inviteCode;
    public boolean requiredPersonInfo;

    /**
     * @param on the starting value of every switch but HD and the required person info
     */
    public LiveActionSettings(boolean on) {
        allowSpeak = on;
        allowReply = on;
        allowShare = on;
        showUserList = on;
        showRecording = on;
    }

    /**
     * Takes the flags that the lesson's content holds; a flag it lacks keeps its value.
     */
    public void update(ActivityInfo info) {
        if (info == null) {
            return;
        }
        allowSpeak = flag(info.allowSpeak, allowSpeak);
        allowReply = flag(info.allowReply, allowReply);
        allowShare = flag(info.allowShare, allowShare);
        showUserList = flag(info.showUserList, showUserList);
        showRecording = flag(info.showRecording, showRecording);
        if (info.inviteCode != null) {
            inviteCode = info.inviteCode;
        }
        requiredPersonInfo = info.requiredPersonInfo;
    }

    /**
     * Takes the flags of an anchor's notice; a flag it lacks keeps its value.
     */
    public void update(VideoMeetingInfo.JoinNotice notice) {
        if (notice == null) {
            return;
        }
        if (notice.allowSpeak != null) {
            allowSpeak = notice.allowSpeak;
        }
        if (notice.allowReply != null) {
            allowReply = notice.allowReply;
        }
        if (notice.allowShare != null) {
            allowShare = notice.allowShare;
        }
        if (notice.showUserList != null) {
            showUserList = notice.showUserList;
        }
    }

    /**
     * The portrait tabs hold the replies, the members and the speakers; with all three off there
     * is nothing to show in them.
     */
    public boolean showPortraitTabLayout() {
        return allowReply || showUserList || allowSpeak;
    }

    private static boolean flag(String value, boolean current) {
        if (StringUtils.isEmpty(value)) {
            return current;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
