// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.trtc;
// A room is entered and left with no media: enterRoom answers onEnterRoom with the time it took,
// exitRoom answers onExitRoom(0); no remote user ever shows, and the other calls only keep their
// state (mixing and custom commands answer that no service is connected).

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.trtc.impl.TRTCCloudImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class TRTCCloud {
    public static final int ERR_ROOM_ENTER_FAIL = -3301;
    public static final String NO_SERVICE = "no RTC service is connected";
    private static TRTCCloud shared;
    private static boolean consoleEnabled;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TRTCCloudListener listener;
    private boolean inRoom;
    private boolean audioMuted;
    private boolean videoMuted;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (shared == null) {
            shared = new TRTCCloudImpl(context);
        }
        return shared;
    }

    public static synchronized void destroySharedInstance() {
        shared = null;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long started = System.currentTimeMillis();
        // Set before the posted task runs, so an exitRoom call before it runs makes that task skip
        // onEnterRoom while onExitRoom still fires; params and scene are ignored.
        inRoom = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null && inRoom) {
                    // At least 1, because TRTC reads a positive result as success in milliseconds
                    // and a negative one as an error; a task run in the same millisecond would
                    // otherwise give 0.
                    l.onEnterRoom(Math.max(1, System.currentTimeMillis() - started));
                }
            }
        });
    }

    public void exitRoom() {
        inRoom = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onExitRoom(0);
                }
            }
        });
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public void switchRole(int role) {
    }

    public void switchCamera() {
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio() {
    }

    public void stopLocalAudio() {
    }

    public void muteLocalVideo(boolean mute) {
        videoMuted = mute;
    }

    public void muteLocalAudio(boolean mute) {
        audioMuted = mute;
    }

    public void muteRemoteAudio(String userId, boolean mute) {
    }

    public void muteAllRemoteAudio(boolean mute) {
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteView(String userId) {
    }

    public void stopAllRemoteView() {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void setRemoteViewFillMode(String userId, int mode) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) {
                    // Fails for every config, even one with no mix users.
                    l.onSetMixTranscodingConfig(ERR_ROOM_ENTER_FAIL, NO_SERVICE);
                }
            }
        });
    }

    /** Nobody is in the room to receive it. */
    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        return false;
    }
}
