package cn.soldalix.groups.live;

import android.content.Context;
import android.view.SurfaceView;

/**
 * 实时音视频控制接口。
 */
public interface RtcController {

    int setRemoteView(SurfaceView view, int uid);

    int setRemoteViewMode(SurfaceView view, int renderMode, int mirrorMode);

    int joinChannel(String extraToken, String channelName, String extra, int uid);

    SurfaceView createRendererView(Context context);

    void unmuteRemoteStreams();

    /**
     * 布置本地预览视窗.
     */
    void setupLocalView(SurfaceView renderView);

    /**
     * 使能语音的喇叭输出.
     *
     * @param enable true: 使用喇叭输出.
     */
    void setSpeakerphone(boolean enable);

    void switchLocalMedia(boolean switchCamera, boolean muteAudio);

    void joinWithOptions(boolean canVideo, boolean muteAudio, int videoProfile, boolean enableDualStream);

    /**
     * 初始化RTC引擎.
     *
     * @param context  相关联的Context.
     * @param listener RTC监听器.
     */
    boolean init(Context context, RtcListener listener, String appId);

    /**
     * 设置本地Surface显示方式
     *
     * @param view       视窗.
     * @param mode       渲染模式.
     * @param clientUid  客户端id.
     *
     * @see io.agora.rtc.video.VideoCanvas#RENDER_MODE_HIDDEN
     * @see io.agora.rtc.video.VideoCanvas#RENDER_MODE_FIT
     * @see io.agora.rtc.video.VideoCanvas#RENDER_MODE_ADAPTIVE
     */
    int setLocalViewMode(SurfaceView view, int mode, int clientUid);

    /**
     * 启用视频模式.
     */
    void enableVideo();

    /**
     * Muted/Unmuted 本地音频流.
     *
     * @param enabled true: 停止发送本地音频; false: 恢复发送本地音频.
     */
    void muteLocalAudio(boolean enabled);

    /**
     * 离开当前channel
     */
    int leaveChannel();

    /**
     * 返回当前通话的callId
     */
    String getCallId();

    /**
     * 切换本地前后置摄像头
     */
    void switchCamera();

    /**
     * rtc是否初始化
     */
    boolean isInitialized();

    void onPause();

    /** Shows the local camera before (or without) joining. */
    void startPreview();

    void stopPreview();

    /** Stops (true) or resumes sending the local video. */
    void muteLocalVideo(boolean mute);
}
