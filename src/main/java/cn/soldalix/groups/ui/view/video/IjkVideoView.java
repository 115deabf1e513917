package cn.soldalix.groups.ui.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video player of the video page, on the platform's player: it plays a file or stream path
 * and tells the page when the video is ready, has ended or has failed, as the player.
 */
public class IjkVideoView extends VideoView implements IMediaPlayer {

    private boolean live;
    private boolean m3u8;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(IjkVideoView.this);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(IjkVideoView.this);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(IjkVideoView.this, what, extra);
            }
        });
    }

    /**
     * A live stream has no length and cannot be wound.
     */
    public void setIsLive(boolean live) {
        this.live = live;
    }

    public boolean isLive() {
        return live;
    }

    public void setIsM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void seekTo(int msec) {
        if (!live) {
            super.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        return live ? 0 : super.getDuration();
    }

    /**
     * Stops the video and lets the player go.
     */
    public void release() {
        stopPlayback();
    }
}
