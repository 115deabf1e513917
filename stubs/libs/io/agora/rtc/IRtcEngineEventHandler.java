// Stand-in for the Agora RTC SDK (io.agora.rtc): its native engine cannot load on the host.
// The engine's callbacks; each does nothing unless overridden.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /**
     * Only totalDuration is carried in this stub, unlike the SDK's RtcStats, which also reports
     * traffic figures such as bytes sent and received.
     */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
    }

    public void onApiCallExecuted(int err, String api, String result) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onCameraReady() {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onError(int err) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRemoteVideoStat(int uid, int delay, int width, int height) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onVideoStopped() {
    }

    public void onWarning(int warn) {
    }
}
