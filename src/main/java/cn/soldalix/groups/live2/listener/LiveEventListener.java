package cn.soldalix.groups.live2.listener;

import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播/会议事件
 * <p>
 * What a live room tells its screen: the room's own events ({@code TrtcLiveRoom}), the replies
 * ({@code MeetingPresenter}), the members ({@code LiveMemberManager}) and the commands of the
 * other side ({@code MqttMsgHandler}, {@code TrtcMessageHandler}). Each screen takes the events
 * it shows, so every one is a no-op until overridden.
 *
 * @param <T> the command data that the screen's channel carries (a join notice or a member)
 */
public interface LiveEventListener<T> {

    /** The local user entered the room and stands in the member list. */
    default void onEnterRoom() {
    }

    /** The join notice went out: the command channel works. */
    default void onMsgHandleInit() {
    }

    default void onFirstVideoFrame(String userId, int streamType) {
    }

    /** The local camera preview or the local microphone was started. */
    default void onCameraReady() {
    }

    default void onMicReady() {
    }

    default void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    /** One remote user's network quality, from the same report. */
    default void onUserQualityChanged(String userId, int quality) {
    }

    /** The host came into the room or left it. */
    default void onAuthorActive(String clientId, boolean active) {
    }

    default void onStatistics(TRTCStatistics statistics) {
    }

    default void onUserAudioAvailable(String userId, boolean available) {
    }

    /** A user started or stopped sharing the screen. */
    default void onUserSubStreamAvailable(String userId, boolean available) {
    }

    default void onUserVideoAvailable(String userId, boolean available) {
    }

    /** A member on stage spoke; its volume is in the room's volume map. */
    default void onMemberVolumeChanged(VideoMeetingInfo.MemberInfo2 member) {
    }

    default void onRoomClosed() {
    }

    /** The local user left the media room. */
    default void onExitRoom() {
    }

    /** The command channel could not connect in time. */
    default void onMqttTimeout() {
    }

    /** The media connection dropped, is being retried, or came back. */
    default void onConnectionLost() {
    }

    default void onReconnecting() {
    }

    default void onConnectionRecovered() {
    }

    default void onRepliesLoaded(List<Reply> replies, boolean hasMore, Integer count) {
    }

    default void onReplyLoadFailed() {
    }

    default void onReceiveReply(Reply reply) {
    }

    /** The first full member list arrived (or failed, so that nothing waits for it). */
    default void onUserListUpdate() {
    }

    /** A later pull changed the member list. */
    default void onMemberListChanged() {
    }

    default void onOtherUserEnter(String clientId, VideoMeetingInfo.MemberInfo2 member) {
    }

    default void onOtherUserExit(String clientId, VideoMeetingInfo.MemberInfo2 member) {
    }

    /** Speakers, stage and roles were recomputed. */
    default void onMembersUpdated() {
    }

    /** A member's state (mic, camera, stage) was merged into the member list. */
    default void onMemberUpdated(VideoMeetingInfo.MemberInfo2 member) {
    }

    /** A command of the other side: its action, its data and who sent it. */
    default void onCommand(int action, T data, String fromClientId) {
    }
}
