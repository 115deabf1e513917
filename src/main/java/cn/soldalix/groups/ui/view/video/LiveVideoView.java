package cn.soldalix.groups.ui.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player of a streaming console: it plays a stream's address, keeps the address it plays,
 * sets its volume (0 to 1) or mutes it, and takes the current frame as a picture.
 */
public class LiveVideoView extends IjkVideoView {

    private String url;
    private float volume = 1f;
    private boolean volumeEnabled = true;
    private MediaPlayer player;
    private IMediaPlayer.OnPreparedListener preparedListener;

    public LiveVideoView(Context context) {
        this(context, null);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                applyVolume();
                if (preparedListener != null) {
                    preparedListener.onPrepared(LiveVideoView.this);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * Plays a live stream's address from its start.
     */
    public void play(String url) {
        this.url = url;
        player = null;
        setIsLive(true);
        setVideoURI(Uri.parse(url));
        start();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void release() {
        player = null;
        super.release();
    }

    /** volume runs from 0 (silent) to 1 (full). */
    public void setVol(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
        applyVolume();
    }

    /** A disabled volume mutes the player; enabling it again restores the set volume. */
    public void setVoLEnable(boolean enabled) {
        this.volumeEnabled = enabled;
        applyVolume();
    }

    private void applyVolume() {
        if (player == null) {
            return;
        }
        float v = volumeEnabled ? volume : 0f;
        try {
            player.setVolume(v, v);
        } catch (IllegalStateException e) {
            player = null;
        }
    }

    /**
     * The frame at the current position, read from the address, since a surface's picture cannot
     * be drawn; null when nothing plays or the address gives no frame.
     */
    public Bitmap getViewBp() {
        if (url == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            return retriever.getFrameAtTime(getCurrentPosition() * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
