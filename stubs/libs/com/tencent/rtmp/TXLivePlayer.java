// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.rtmp;
// No stream is played: startPlay tells the listener PLAY_ERR_NET_DISCONNECT.

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_FLV = 2;
    public static final int PLAY_TYPE_VOD_HLS = 3;
    public static final int PLAY_TYPE_VOD_MP4 = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;

    private final Handler main = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private TXLivePlayConfig config = new TXLivePlayConfig();

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    /**
     * Returns 0, yet the listener is then told of a disconnect, so callers learn of the failure
     * only through onPlayEvent; the url and type are ignored.
     */
    public int startPlay(String url, int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle b = new Bundle();
                    b.putString(TXLiveConstants.EVT_DESCRIPTION, "no live stream service is connected");
                    listener.onPlayEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, b);
                }
            }
        });
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        return 0;
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Always false here, even right after startPlay, unlike the SDK, which reports true while a
     * stream plays.
     */
    public boolean isPlaying() {
        return false;
    }
}
