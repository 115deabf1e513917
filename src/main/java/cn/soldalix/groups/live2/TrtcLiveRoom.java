/*
 * Runs one live room on a TRTC cloud instance and relays its events to a screen. joinRoom stores
 * the room id, video type and role, gets the shared cloud and registers this object as its
 * listener, asks the login session for a token, and picks a message channel. The token reply comes
 * back through onResponse, and enterRoom then sets the encoder, QoS, mirror and beauty before
 * entering. SDK callbacks go to a weakly held LiveEventListener and to LiveMemberManager, and
 * every call on the cloud runs under `lock` and is skipped once destroy has set it to null.
 * Replies and notices go out through messageSender, which is TrtcMessageHandler when videoType is
 * 0 and MqttMsgHandler otherwise.
 */
package cn.soldalix.groups.live2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.trtc_live.util.MqttMsgHandler;
import cn.soldalix.groups.trtc_live.util.TrtcMessageHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Three kinds of events land in this class: the TRTC cloud's callbacks, the HTTP response carrying
 * the room token, and connection changes of the MQTT channel.
 */
public class TrtcLiveRoom extends TRTCCloudListener implements MeetingObserver, Response.ResponseListener,
        MqttMsgHandler.ConnectionListener {

    /**
     * Only the application context is held, so the room does not keep an Activity alive.
     */
    private final Context appContext;
    /**
     * Null before joinRoom and after destroy; every use checks it while holding `lock`.
     */
    private TRTCCloud trtcCloud;
    /**
     * Used for the token request and for looking up the sender's display name in the group; it may
     * be null.
     */
    @Nullable
    private String groupId;
    /** The live's message id, given by the screen that opens the room. */
    private String msgId;
    /** The view of the last local preview, so that restartCamera can show the camera on it again. */
    private TXCloudVideoView localPreviewView;
    /**
     * roomId, videoType and roleType are all set by joinRoom; roleType becomes the TRTC role, and
     * videoType 0 selects member tracking and the TRTC message channel.
     */
    private int roomId;
    private int videoType;
    private int roleType;
    /**
     * A weak reference, so each forward must check for null; a screen that has been collected just
     * gets no callback.
     */
    private WeakReference<LiveEventListener> viewRef;
    private final VideoMeetingManager loginSession;
    private final LiveMemberManager memberManager;

    /**
     * Null until joinRoom. sendQueryReply, sendReply and onRecvCustomCmdMsg use it without a
     * check, so they need joinRoom to have run first.
     */
    private MeetingPresenter messageSender;
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Numbers each trace line; see logTrace.
     */
    private final AtomicInteger traceCounter = new AtomicInteger();
    /**
     * Guards trtcCloud. Java monitors are reentrant, so the methods here that lock and then call
     * other locking methods do not block themselves.
     */
    private final Object lock = new Object();
    /**
     * Rebuilt from scratch on every volume callback, so it holds only the latest report.
     */
    private final Map<String/*userId*/, Integer/*volume*/> volumeMap = new ConcurrentHashMap<>();
    /**
     * -1 means no value has been chosen yet; adjustVideoQuality writes resolutionMode and
     * resolution and compares them with the two last* fields.
     */
    private int resolutionMode = -1;
    private int lastResolutionMode = -1;
    private int resolution = -1;
    private int lastResolution = -1;

    /**
     * Compared with joining and leaving users when roleType is 21; set from outside through
     * setHostClientId.
     */
    private String hostClientId;


    /**
     * Creates no cloud yet; the same listener is given to the LiveMemberManager singleton, so
     * member events reach the screen without passing through this class.
     */
    public TrtcLiveRoom(Context context, LiveEventListener listener, @Nullable String groupId) {
        appContext = context.getApplicationContext();
        this.groupId = groupId;
        viewRef = new WeakReference<>(listener);
        loginSession = VideoMeetingManager.getInstance(appContext);
        memberManager = LiveMemberManager.getInstance(appContext, listener);
    }

    /**
     * Called only from onResponse once a token arrives. It returns at once if destroy ran in
     * between, and encoder and QoS settings are applied before enterRoom so that they hold from
     * the first frame.
     */
    private void enterRoom(String userSig, int appId) {
        synchronized (lock) {
            if (trtcCloud == null) {
                return;
            }

            // applyVideoEncParam takes `lock` again, which the reentrant monitor allows.
            applyVideoEncParam();

            // 设置 QoS 参数
            TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
            qosParam.controlMode = 1;
            qosParam.preference = 1;
            trtcCloud.setNetworkQosParam(qosParam);

            // 设置默认打开本地视频镜像
            setVideoMirror(true);

            // userId is the TRTC client id from buildTrtcUserId, not the login user id; the SDK's
            // callbacks report users by this kind of id.
            trtcParams = new TRTCCloudDef.TRTCParams();
            trtcParams.userId = getUserId();
            trtcParams.sdkAppId = appId;
            trtcParams.roomId = roomId;
            trtcParams.userSig = userSig;
            trtcParams.role = roleType;

            trtcCloud.setBeautyStyle(0, 9, 6, 9);
            // 进房模式（实时音视频或直播模式）
            trtcCloud.enterRoom(trtcParams, videoType);

        }

    }

    /**
     * This TRTC client id serves as the local member's key, as clientId on replies, and as the
     * volume key for the local user.
     */
    private String getUserId() {
        return VideoMeetingManager.buildTrtcUserId();
    }

    private Context getContext() {
        return appContext;
    }

    @Nullable
    private LiveEventListener getView() {
        return viewRef.get();
    }

    /**
     * Registers the local user with the member manager under the TRTC client id, built from the
     * login data and flagged as self. Only after that is the screen told that the room was
     * entered, so the screen already finds itself in the member list.
     */
    private void addLocalMember() {
        LiveEventListener listener = getView();
        VideoMeetingInfo.MemberInfo2 localMember = new VideoMeetingInfo.MemberInfo2();
        UserInfo loginData = UserInfo.getInstance();
        localMember.userId = loginData.getUserId();
        localMember.userName = loginData.getName();
        localMember.clientId = getUserId();
        localMember.avatar = loginData.getAvatar();
        localMember.userType = loginData.getUserType();
        localMember.setIsSelf(Boolean.valueOf(true));
        memberManager.onMemberUpdated(getUserId(), localMember);
        if (listener != null) {
            listener.onEnterRoom();
        }
    }

    /**
     * Sends a reply to message replyToMsgId through the channel as custom type 1, then adds it to
     * the local list. The current time in milliseconds serves as both id and ts; for example, a
     * call at 1700000000000 gives that id and that ts.
     */
    public void sendQueryReply(String replyContent, String replyToMsgId, Boolean isQuery) {
        final UserInfo loginData = UserInfo.getInstance();
        final String displayName = ContentQueries.Member.queryName(getContext(), groupId, loginData.getUserId(),
                loginData.getUserId());
        Reply reply = new Reply();
        long msgId = System.currentTimeMillis();
        reply.setId(Long.valueOf(msgId));
        // replyToMsgId must be a decimal number string, or Long.valueOf throws
        // NumberFormatException before anything is sent.
        reply.msgId = Long.valueOf(replyToMsgId);
        reply.isQuery = isQuery;
        reply.setContent(replyContent);
        reply.setUserId(Long.valueOf(loginData.getUserId()));
        // The group display name is preferred; an empty lookup falls back to the account name.
        reply.setUserName(StringUtils.isEmpty(displayName) ? loginData.getName() : displayName);
        reply.setAvatar(loginData.getAvatar());
        reply.setCreateTime(DateUtils.formatDateTime(getContext(), new Date()));
        reply.setReplyToId(Long.valueOf(replyToMsgId));
        reply.setClientId(getUserId());
        reply.setType(String.valueOf(1));
        reply.setState(0);
        reply.ts = msgId;
        String reqString = reply.toJson();
        // When the reply cannot be serialized it is not sent, but it is still added locally below.
        if (reqString != null) {
            sendCustomMessage(1, reqString);
        }
        messageSender.addReply(reply);
    }

    /**
     * Same as sendQueryReply but leaves isQuery unset.
     */
    public void sendReply(String replyContent, String replyToMsgId) {
        final UserInfo loginData = UserInfo.getInstance();
        final String displayName = ContentQueries.Member.queryName(getContext(), groupId, loginData.getUserId(),
                loginData.getUserId());
        Reply reply = new Reply();
        long msgId = System.currentTimeMillis();
        reply.setId(Long.valueOf(msgId));
        reply.msgId = Long.valueOf(replyToMsgId);
        reply.setContent(replyContent);
        reply.setUserId(Long.valueOf(loginData.getUserId()));
        reply.setUserName(StringUtils.isEmpty(displayName) ? loginData.getName() : displayName);
        reply.setAvatar(loginData.getAvatar());
        reply.setCreateTime(DateUtils.formatDateTime(getContext(), new Date()));
        reply.setReplyToId(Long.valueOf(replyToMsgId));
        reply.setClientId(getUserId());
        reply.setType(String.valueOf(1));
        reply.setState(0);
        reply.ts = msgId;
        String reqString = reply.toJson();
        if (reqString != null) {
            sendCustomMessage(1, reqString);
        }
        messageSender.addReply(reply);
    }

    /**
     * Fixed starting encoder settings, applied before entering the room; adjustVideoQuality later
     * replaces them as cameras change.
     */
    private void applyVideoEncParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode = 0;
        encParam.videoResolution = 108;
        encParam.videoFps = 15;
        encParam.videoBitrate = 900;
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setVideoEncoderParam(encParam);
            }
        }
    }

    // 开始显示远端辅路（屏幕分享）画面
    public <T extends TXCloudVideoView> void startRemoteSubStreamView(@NonNull T displayTRTCVideoView, String userId) {
        // The fill mode is set before the sub-stream view starts, and the view is then tagged with
        // the user so the cloud manager knows whose picture it shows.
        logTrace("startSubRemoteVideo() clientId:" + userId + " ## 「开始屏幕分享 【显示辅路画面】」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setRemoteSubStreamViewFillMode(userId, 1);
                trtcCloud.startRemoteSubStreamView(userId, displayTRTCVideoView);
                bindRemoteView(displayTRTCVideoView, userId);
            }
        }
    }

    public void setHostClientId(String currentHostUserId) {
        hostClientId = currentHostUserId;
    }

    // 停止显示远端辅路（屏幕分享）画面
    public <T extends TXCloudVideoView> void stopRemoteSubStreamView(@NonNull T displayTRTCVideoView, String userId) {
        // Passing null to bindRemoteView clears the view's user tag after the sub-stream stops.
        logTrace("stopSubRemoteVideo() userId:" + userId + " ## 「停止屏幕分享 【关闭辅路画面】」");
        synchronized (lock) {
            if (trtcCloud != null) {
                // 关闭远程的辅路画面
                trtcCloud.stopRemoteSubStreamView(userId);
                bindRemoteView(displayTRTCVideoView, null);
            }
        }
    }

    /**
     * onMicReady is sent after the lock is released, and even when no cloud exists, so the screen
     * gets it in either case.
     */
    public void startLocalAudio() {
        logTrace("startRecordAudio()  ## 「开启本地音频的采集和上行」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.startLocalAudio();
            }
        }
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onMicReady();
        }
    }

    /**
     * Stops capture and upload of the microphone; unlike startLocalAudio it sends no event to the
     * screen.
     */
    public void stopLocalAudio() {
        logTrace("stopRecordAudio()  ## 「关闭本地音频的采集和上行」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.stopLocalAudio();
            }
        }
    }

    public void switchCamera() {
        logTrace("switchCamera()  ## 「切换摄像头」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.switchCamera();
            }
        }
    }

    /**
     * Entry succeeded only when result is not negative; only then is the local member added.
     */
    @Override
    public void onEnterRoom(long result) {
        super.onEnterRoom(result);
        logTrace("onEnterRoom() result：" + result + " ## 「已加入房间的回调」");
        // A negative result means entry failed, so nothing is added.
        if (result < 0) {
            return;
        }
        addLocalMember();
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        super.onError(errCode, errMsg, extraInfo);
        logTrace("onError()  ##  「错误回调」错误信息：errCode: " + errCode + " errMsg: " + errMsg);
    }

    @Override
    public void onExitRoom(int reason) {
        super.onExitRoom(reason);
        logTrace("onExitRoom() reason：" + reason + " ## 「离开房间的事件回调」");
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onExitRoom();
        }
    }

    @Override
    public void onFirstAudioFrame(String userId) {
        super.onFirstAudioFrame(userId);
        logTrace("onFirstAudioFrame() clientId: " + userId + " 「开始播放远程用户的首帧音频」");
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        super.onFirstVideoFrame(userId, streamType, width, height);
        logTrace("onFirstVideoFrame() clientId: " + userId + " streamType: " + streamType + " size:" + width + "x"
                + height + "  ## 「开始渲染本地或远程用户的首帧画面」");
        if (getView() != null) {
            getView().onFirstVideoFrame(userId, streamType);
        }

    }

    /**
     * Forwards the whole quality report first, then once per remote user, so the screen can update
     * single tiles.
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        super.onNetworkQuality(trtcQuality, arrayList);
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onNetworkQuality(trtcQuality, arrayList);
            for (TRTCCloudDef.TRTCQuality quality : arrayList) {
                listener.onUserQualityChanged(quality.userId, quality.quality);
            }
        }
    }

    /**
     * The bytes are decoded with the platform default charset, and the command id, text and sender
     * go to the message channel's handler.
     */
    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] msg) {
        super.onRecvCustomCmdMsg(userId, cmdID, seq, msg);
        messageSender.onRequestFailedWithDetail(cmdID, new String(msg), userId);
    }

    /**
     * With videoType 0 every remote user becomes a member. Otherwise only a role-21 client reacts,
     * and only to the host's client id, by marking the author active; all other joins are only
     * logged.
     */
    @Override
    public void onRemoteUserEnterRoom(String userId) {
        super.onRemoteUserEnterRoom(userId);
        logTrace("onRemoteUserEnterRoom() clientId：" + userId + " ## 「有用户加入当前房间」");
        if (videoType == 0) {
            memberManager.onMemberJoined(userId);
        } else {
            if (21 == roleType) {
                if (LiveMemberManager.isSameUser(userId, hostClientId)) {
                    if (getView() != null) {
                        getView().onAuthorActive(userId, true);
                    }
                }
            }

        }
    }

    /**
     * Mirrors onRemoteUserEnterRoom: a member leaves when videoType is 0, and otherwise the author
     * is marked inactive when the host leaves.
     */
    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        super.onRemoteUserLeaveRoom(userId, reason);
        logTrace("onRemoteUserLeaveRoom() clientId：" + userId + " ## 「有用户离开当前房间」");
        if (videoType == 0) {
            memberManager.onMemberLeft(userId);
        } else {
            if (21 == roleType) {
                if (LiveMemberManager.isSameUser(userId, hostClientId)) {
                    if (getView() != null) {
                        getView().onAuthorActive(userId, false);
                    }
                }
            }
        }
    }

    /**
     * Ignores a null response, null data, or a code other than 1. Only request id 73729, the token
     * fetch, leads anywhere, and it leads to entering the room.
     */
    @Override
    public void onResponse(Response response) {
        if (response == null) {
            return;
        }
        Request request = response.getRequestInfo();
        Object data = response.getData();
        if (data == null) {
            return;
        }
        // The data is assumed to be a BaseResp2; any other type throws ClassCastException here.
        BaseResp2 respData = (BaseResp2) data;
        if (respData.getCode() != 1) {
            return;
        }
        switch (request.getRequestId()) {
            // 获取 TRTC 进房签名
            case 73729:
                VideoMeetingInfo mmi = (VideoMeetingInfo) respData;
                VideoMeetingInfo.UserSigInfo userSig = mmi.userSig;
                // Without a user signature the room is never entered, and only a trace line
                // records it.
                if (userSig != null) {
                    enterRoom(userSig.userSig, userSig.appId.intValue());
                }else{
                    logTrace("获取sdk token err");
                }
                break;
        }

    }

    @Override
    public void onSetMixTranscodingConfig(int errCode, String errMsg) {
        super.onSetMixTranscodingConfig(errCode, errMsg);
        logTrace("onSetMixTranscodingConfig--" + errCode + "---" + errMsg + " ## 「设置云端的混流转码参数的回调」");
    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {
        super.onStatistics(trtcStatistics);
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onStatistics(trtcStatistics);
        }
    }

    @Override
    public void onUserAudioAvailable(final String usrId, boolean available) {
        super.onUserAudioAvailable(usrId, available);
        logTrace("onUserAudioAvailable() clientId: " + usrId + " available: " + available +
                "  ## 「用户是否开启音频上行」");
        if (getView() != null) {
            getView().onUserAudioAvailable(usrId, available);
        }
    }

    @Override
    public void onUserEnter(String userId) {
        super.onUserEnter(userId);
        logTrace("onUserEnter() clientId：" + userId + " ## 「有主播加入当前房间【废弃接口】」");
    }

    @Override
    public void onUserExit(String userId, int reason) {
        super.onUserExit(userId, reason);
        logTrace("onUserExit() clientId：" + userId + " ## 「有主播离开当前房间【废弃接口】」");
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        super.onUserSubStreamAvailable(userId, available);
        logTrace("onUserSubStreamAvailable()   clientId：" + userId + " available:" + available +
                " ## 「用户是否开启屏幕分享」");
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onUserSubStreamAvailable(userId, available);
        }
    }

    @Override
    public void onUserVideoAvailable(final String usrId, boolean available) {
        super.onUserVideoAvailable(usrId, available);
        logTrace("onUserVideoAvailable() clientId: " + usrId + " available: " + available +
                "  ## 「用户是否开启摄像头视频」");
        if (getView() != null) {
            getView().onUserVideoAvailable(usrId, available);
        }
    }

    /**
     * Holds the map's monitor for the whole rebuild, so a reader that also locks it never sees a
     * half-filled map. Only users found in the stage member map cause a volume event.
     */
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        super.onUserVoiceVolume(userVolumes, totalVolume);
        synchronized (volumeMap) {
            volumeMap.clear();
            if (userVolumes != null) {
                for (TRTCCloudDef.TRTCVolumeInfo volumeInfo : userVolumes) {
                    String userId = volumeInfo.userId;
                    // userId 为空表示本地用户
                    if (userId == null) {
                        // Mapping a null id to the local client id lets the local user be looked
                        // up in the stage map by the same key as everyone else.
                        userId = getUserId();
                        volumeMap.put(userId, volumeInfo.volume);
                    } else {
                        volumeMap.put(userId, volumeInfo.volume);
                    }
                    VideoMeetingInfo.MemberInfo2 hostMemberInfo =
                            (VideoMeetingInfo.MemberInfo2) memberManager.getStageMemberMap().get(userId);
                    if (hostMemberInfo != null) {
                        LiveEventListener listener = getView();
                        if (listener != null) {
                            listener.onMemberVolumeChanged(hostMemberInfo);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
        super.onWarning(warningCode, warningMsg, extraInfo);
    }

    /**
     * Stops the remote camera stream, then clears the view's user tag.
     */
    public <T extends TXCloudVideoView> void stopRemoteVideo2(@NonNull T displayTRTCVideoView, String userId) {
        logTrace("stopRemoteVideo() clientId:" + userId + " ## 「停止显示远端视频画面」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.stopRemoteView(userId);
                //解绑渲染控件
                bindRemoteView(displayTRTCVideoView, null);
            }
        }
    }

    /**
     * Muting stops the local picture from reaching the room; preview is not touched here.
     */
    public void muteLocalVideo2(boolean mute) {
        logTrace("muteLocalVideo() mute:" + mute + " ## 「" + (mute ? "屏蔽" : "开启") + "自己的视频画面」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.muteLocalVideo(mute);
            }
        }
    }

    /** 1 shows the local camera's picture to the room, any other state hides it. */
    public void setVideoState(int state) {
        // For example, state 0 or 2 mutes the local video and state 1 unmutes it.
        muteLocalVideo2(state != 1);
    }

    /** Stops the local camera and starts it again on the last preview view. */
    public void restartCamera(int fillMode) {
        TXCloudVideoView view = localPreviewView;
        if (view == null) {
            return;
        }
        synchronized (lock) {
            if (trtcCloud != null) {
                // localPreviewView is left as it is here, unlike in stopLocalPreview2, so the
                // restart can reuse it.
                trtcCloud.stopLocalPreview();
            }
        }
        startLocalPreview2(view, fillMode);
    }

    public void setGroupId(@Nullable String groupId) {
        this.groupId = groupId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /** Gives the room the live's message id before it is joined. */
    public void init(String msgId) {
        setMsgId(msgId);
    }

    public void muteLocalAudio2(boolean mute) {
        logTrace("muteLocalAudio() mute:" + mute + " ## 「" + (mute ? "屏蔽" : "开启") + "自己的音频」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.muteLocalAudio(mute);
            }
        }
    }

    public void setVideoMirror(boolean mirror) {
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setVideoEncoderMirror(mirror);
            }
        }
    }

    /**
     * The room is left first, under the lock. Its listener is then removed and the field set to
     * null, so later SDK callbacks stop arriving and every other method becomes a no-op. After
     * that the message channel is detached and both singletons released.
     */
    public void destroy() {
        //先退出 Room
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.stopAllRemoteView();
                trtcCloud.exitRoom();
                trtcCloud.setListener(null);
                trtcCloud = null;
            }
        }

        if (messageSender != null) {
            messageSender.detach();
        }
        LiveMemberManager.release();
        VideoMeetingManager.release();
    }

    /**
     * addAndGet(1) yields 1, 2, 3, and so on, even across threads, so the log lines can be put in
     * order.
     */
    private void logTrace(String msg) {
        FileLogger.debug("MLIVE_SDK",
                String.format("TraceNum：%s %s", traceCounter.addAndGet(1), msg));
    }

    /**
     * Tags a view with the user it shows, and null clears the tag. It acts only when the cloud is
     * a TrtcCloudManager; instanceof is false for null, so nothing happens after destroy.
     */
    private <T extends TXCloudVideoView> void bindRemoteView(@NonNull T displayTRTCVideoView, String userId) {
        synchronized (lock) {
            if (trtcCloud instanceof TrtcCloudManager) {
                ((TrtcCloudManager) trtcCloud).setUserIdForView(displayTRTCVideoView, userId);
            }
        }
    }

    /**
     * Starts sending the local microphone (the anchor's mic is on).
     */
    public void startPublishing() {
        // Starts the microphone like startLocalAudio, but without logging or telling the screen.
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.startLocalAudio();
            }
        }
    }

    public void stopPublishing() {
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.stopLocalAudio();
            }
        }
    }

    /**
     * True mutes every remote user's audio, false unmutes it.
     */
    public void muteAllAudio(boolean msgEnabled) {
        logTrace("muteAllAudio:" + msgEnabled);
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.muteAllRemoteAudio(msgEnabled);
            }
        }

    }

    /**
     * True only when a channel exists and it reports shouldRefresh.
     */
    public boolean isSenderReady() {
        return messageSender != null && messageSender.shouldRefresh();
    }

    /**
     * The fields are written before the token request, because enterRoom and the callbacks read
     * them once the reply arrives. An existing cloud is reused. The token fetch is asynchronous
     * and ends in onResponse, and each call replaces messageSender.
     */
    public void joinRoom(int roomId, int videoType, int roleType) {
        logTrace(String.format("join(): roomId:%s, videoType:%s, roleType:%s ## 「加入直播」", roomId, videoType,
                roleType));
        this.roomId = roomId;
        this.roleType = roleType;
        this.videoType = videoType;
        synchronized (lock) {
            if (trtcCloud == null) {
                //初始化 trtccloud 对象
                trtcCloud = TrtcCloudManager.sharedInstance(getContext());
                trtcCloud.setListener(this);
            }
        }

        loginSession.fetchTrtcToken(groupId, new WeakRefResponseListener(this));

        //创建消息通道
        if (videoType == 0) {
            messageSender = new TrtcMessageHandler(appContext, getView());
        } else {
            messageSender = MqttMsgHandler.getInstance(getView(), this);
        }
    }

    public void switchRole2(int roleType) {
        // The log labels role 20 differently from all other values; the role is passed on to the
        // SDK unchanged.
        logTrace("switchRole() role:" + roleType + "【" + (roleType == 20 ? "主播" :
                "观众") + "】 ## 「切换角色」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.switchRole(roleType);
            }
        }
    }

    /**
     * Sets the fill mode, then starts the front camera on the view. The view is remembered for
     * restartCamera and tagged with the local client id. onCameraReady is sent even when no cloud
     * exists.
     */
    public <T extends TXCloudVideoView> void startLocalPreview2(@NonNull T displayTRTCVideoView, int fillMode) {
        logTrace("startLocalPreview()  ## 「显示摄像头到View上」");
        synchronized (lock) {
            if (trtcCloud != null) {
                setLocalViewFillMode2(fillMode);
                trtcCloud.startLocalPreview(true, displayTRTCVideoView);
                localPreviewView = displayTRTCVideoView;
                bindRemoteView(displayTRTCVideoView, getUserId());
            }
        }
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onCameraReady();
        }
    }

    public LiveMemberManager getMemberManager() {
        return memberManager;
    }

    public void addMember(String userId) {
        memberManager.requestMemberList(userId, 0L);
    }

    // 根据开启摄像头的人数调整编码分辨率和码率
    public void adjustVideoQuality(boolean userJoined) {
        LiveMemberManager myMemberManager = getMemberManager();
        int count = 0;
        for (ListIterator<VideoMeetingInfo.MemberInfo2> it = myMemberManager.getStageMembers().listIterator(); it.hasNext(); ) {
            VideoMeetingInfo.MemberInfo2 member = it.next();
            if (member.mMateUiStatus.camera) {
                count += 1;
            }
        }

        resolutionMode = userJoined ? 1 : 0;
        int bitRate;
        if (count <= 2) {
            resolution = 106;
            bitRate = 350;
        } else if (count <= 4) {
            resolution = 104;
            bitRate = 250;
        } else {
            resolution = 102;
            bitRate = 150;
        }
        // Sending is skipped only when both the resolution and the mode equal their last* values.
        if (resolution == lastResolution && resolutionMode == lastResolutionMode) {
            return;
        }
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolutionMode = resolutionMode;
        encParam.videoResolution = resolution;
        encParam.videoFps = 15;
        encParam.videoBitrate = bitRate;
        // Keeps the SDK from changing the resolution on its own, so the tiers above stay as
        // chosen.
        encParam.enableAdjustRes = false;
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setVideoEncoderParam(encParam);
            }
        }
    }

    /**
     * The trace line is written only when the setting was actually applied.
     */
    public void setLocalViewFillMode2(int trtcHiddenVideo) {
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setLocalViewFillMode(trtcHiddenVideo);
                logTrace("setLocalViewFillMode()  ## 「fillMode」" + trtcHiddenVideo);
            }
        }
    }

    /**
     * Clearing localPreviewView makes restartCamera do nothing until a new preview starts.
     */
    public <T extends TXCloudVideoView> void stopLocalPreview2(@NonNull T displayTRTCVideoView) {
        logTrace("stopLocalPreview()  ## 「停止显示摄像头到View上」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.stopLocalPreview();
                localPreviewView = null;
                //解绑渲染控件
                bindRemoteView(displayTRTCVideoView, null);
            }
        }
    }

    /**
     * Starts a remote camera view with fill mode 0.
     */
    public <T extends TXCloudVideoView> void startRemoteVideo2(@NonNull T displayTRTCVideoView, String userId) {
        startRemoteVideoWithFillMode(displayTRTCVideoView,userId,0);

    }

    /**
     * As with the sub-stream, the fill mode is set before the view starts and the view is tagged
     * afterwards.
     */
    public <T extends TXCloudVideoView> void startRemoteVideoWithFillMode(@NonNull T displayTRTCVideoView, String userId, int fillMode) {
        logTrace("startRemoteVideo() clientId:" + userId + " ## 「开始显示远端视频画面」");
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setRemoteViewFillMode(userId, fillMode);
                trtcCloud.startRemoteView(userId, displayTRTCVideoView);
                //绑定控件
                bindRemoteView(displayTRTCVideoView, userId);
            }
        }
    }

    /**
     * Hands the notice type and text to the channel's onRequestFailed. This class uses type 1 for
     * replies and 2 for join notices, and before joinRoom the message is dropped without error.
     */
    public void sendCustomMessage(int noticeType, String content) {
        if (messageSender != null) {
            messageSender.onRequestFailed(noticeType, content);
        }
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        logTrace("muteRemoteAudio: clientId:" + userId + " mute=" + mute);
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.muteRemoteAudio(userId, mute);
            }
        }
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        synchronized (lock) {
            if (trtcCloud != null) {
                trtcCloud.setMixTranscodingConfig(config);
            }
        }
    }

    /**
     * Announces this user with the room id. isAdmin is set only for role 20 and keeps JoinNotice's
     * default otherwise. The notice goes out as type 2, and the screen then learns that the
     * message channel is ready.
     */
    @Override
    public void sendJoinNotice(boolean isAdmin) {
        VideoMeetingInfo.JoinNotice joinNotice = new VideoMeetingInfo.
                JoinNotice(5, String.valueOf(roomId));
        UserInfo loginData = UserInfo.getInstance();
        joinNotice.fromUserName = loginData.getName();
        joinNotice.fromUserAvatar = loginData.getAvatar();
        joinNotice.userType = loginData.getUserType();
        if (20 == roleType) {
            joinNotice.isAdmin = true;
        }
        sendCustomMessage(2, joinNotice.toJson());
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onMsgHandleInit();
        }

    }

    @Override
    public void onConnectTimeout() {
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onMqttTimeout();
        }
    }

    /**
     * Only a lost command channel is reported; a restored one needs nothing of the screen.
     */
    @Override
    public void onConnectionChanged(boolean successful) {
        // A lost MQTT link is reported through the same onConnectionLost as a lost TRTC link, so
        // the screen cannot tell which one failed.
        LiveEventListener listener = getView();
        if (!successful && listener != null) {
            listener.onConnectionLost();
        }
    }

    /**
     * The TRTC cloud's own link events are mapped one to one onto the screen's lost, reconnecting
     * and recovered events.
     */
    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onConnectionLost();
        }
    }

    @Override
    public void onTryToReconnect() {
        super.onTryToReconnect();
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onReconnecting();
        }
    }

    @Override
    public void onConnectionRecovery() {
        super.onConnectionRecovery();
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onConnectionRecovered();
        }
    }

    @Override
    public void notifyRoomClosed() {
        LiveEventListener listener = getView();
        if (listener != null) {
            listener.onRoomClosed();
        }
    }

    @Deprecated
    public VideoMeetingInfo.MemberInfo2 getMember(String userId) {
        return memberManager.getOnlineMember(userId);
    }

    public void sendRawMessage(String message, String topic) {
        // Sends raw text on the given topic; dropped before joinRoom.
        if (messageSender != null) {
            messageSender.sendRequest(message, topic);
        }
    }
}
