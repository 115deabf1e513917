// Stand-in for the Agora RTC SDK (io.agora.rtc): its native engine cannot load on the host, and an
// RTC service is not rebuilt here.
package io.agora.rtc;
// A channel is joined and left with no media: joinChannel answers onJoinChannelSuccess with the
// uid (one is given when 0 is asked) and the time it took, leaveChannel answers onLeaveChannel with
// the seconds spent; no remote user ever joins. The other calls do nothing.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.UUID;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private static RtcEngine instance;

    private IRtcEngineEventHandler handler;
    private String channel;
    private String callId;
    private long joinedAt;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        if (context == null) {
            return null;
        }
        // A new event handler (another session of the app) gets an engine of its own.
        if (instance == null || instance.handler != handler) {
            instance = new RtcEngine();
            instance.handler = handler;
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        final int ownUid = uid != 0 ? uid : (int) (SystemClock.uptimeMillis() & 0x7fffffff) | 1;
        channel = channelName;
        callId = UUID.randomUUID().toString();
        joinedAt = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null && channelName.equals(channel)) {
                    handler.onJoinChannelSuccess(channelName, ownUid,
                            (int) (SystemClock.uptimeMillis() - joinedAt));
                }
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.uptimeMillis() - joinedAt) / 1000);
        channel = null;
        callId = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public String getCallId() {
        return callId;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }
}
