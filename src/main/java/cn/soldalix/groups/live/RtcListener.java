package cn.soldalix.groups.live;

/**
 * rtc事件监听器。
 */
public interface RtcListener {

    /**
     * 第一次本地帧输出时的回调
     *
     * @param width 本地预览视频的宽度
     * @param height 本地预览视频的高度
     * @param elapsed 从SDK开始到发送事件过了多少毫秒
     */
    void onLocalVideoFirstFrame(int width, int height, int elapsed);

    /**
     * 第一次远端视频帧显示时的回调
     */
    void onRemoteVideoFirstFrame(int uid, int width, int height, int elapsed);

    /**
     * 重新加入频道成功时的回调
     */
    void onRejoinChannel(String channel, int uid, int elapsed);

    /**
     * 远端用户离开频道时的回调
     */
    void onUserOffline(int uid, int reason);

    /**
     * 第一次远端视频解码成功时的回调
     *
     * @param uid 用户ID
     * @param width 视频流宽度
     * @param height 视频流高度
     * @param elapsed 从SDK开始到发送事件过了多少毫秒
     */
    void onRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    /**
     * 本地用户成功加入频道时的回调
     *
     * @param channel 频道名
     * @param uid 加入频道的用户 ID
     * @param elapsed 加入频道耗时多少毫秒
     */
    void onJoinChannel(String channel, int uid, int elapsed);

    /**
     * 远端用户加入频道时的回调
     */
    void onUserJoined(int uid, int elapsed);

    /**
     * 暂停或恢复时交由监听器处理远端音视频
     *
     * @param muted true: 暂停; false: 恢复.
     */
    void onVideoMuteChanged(boolean muted);

    /**
     * 出错时的回调
     */
    void onError(int err);

    /**
     * 连接丢失时的回调
     */
    void onConnectionLost();

    /**
     * 连接中断时的回调
     */
    void onConnectionInterrupted();
}
