/*
 * Builds its children in code, in drawing order: video surface, audio label, tips text, button
 * bar, so each later one covers the earlier ones. Playback calls go straight to the VideoView.
 * start also shows the url as tips and, when setFiveSecTipsStatus was given true, posts hideTips
 * to clear them after TIPS_DURATION. The three buttons only report to their listeners, any of
 * which may be null.
 */
package cn.soldalix.groups.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The course and discover player: a video surface with a bar of full-screen, share and download
 * buttons, played by the platform's VideoView. In audio mode the surface is covered by a label.
 */
public class IjkVideoCustomView extends FrameLayout {

    public interface OnFullScreenListener {
        void onFullScreen(boolean full);
    }

    public interface OnShareListener {
        void onShare();
    }

    public interface OnDownloadListener {
        void onDownload();
    }

    /**
     * Milliseconds the tips stay on screen after start, that is five seconds.
     */
    private static final long TIPS_DURATION = 5000L;

    private final VideoView videoView;
    private final TextView audioLabel;
    private final TextView tipsView;
    private String url;
    /**
     * Flipped by the Full button and passed to the listener; the view itself never resizes for it.
     */
    private boolean fullScreen;
    private boolean hideTipsAfterFiveSec;
    private OnFullScreenListener onFullScreenListener;
    private OnShareListener onShareListener;
    private OnDownloadListener onDownloadListener;
    /**
     * Posted on this view's message queue. start, reset and release remove it first, so at most
     * one is ever pending.
     */
    private final Runnable hideTips = new Runnable() {
        @Override
        public void run() {
            tipsView.setVisibility(View.GONE);
        }
    };

    public IjkVideoCustomView(Context context) {
        this(context, null);
    }

    public IjkVideoCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Fills the frame and sits lowest, under the label, the tips and the bar.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        audioLabel = new TextView(context);
        audioLabel.setText("Audio");
        audioLabel.setTextColor(Color.WHITE);
        audioLabel.setGravity(Gravity.CENTER);
        audioLabel.setBackgroundColor(Color.parseColor("#37474F"));
        audioLabel.setVisibility(View.GONE);
        // Added after the video at the same size, so when visible it covers the surface fully.
        addView(audioLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setVisibility(View.GONE);
        // Sits at the top left, above the video and the label.
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#99000000"));
        bar.addView(barButton(context, "Full", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is passed on, so the first tap reports true and the next false.
                fullScreen = !fullScreen;
                if (onFullScreenListener != null) {
                    onFullScreenListener.onFullScreen(fullScreen);
                }
            }
        }));
        bar.addView(barButton(context, "Share", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareListener != null) {
                    onShareListener.onShare();
                }
            }
        }));
        bar.addView(barButton(context, "Download", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownload();
                }
            }
        }));
        // Added last, so it draws above the other three along the bottom edge.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static Button barButton(Context context, String text, OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setUrl(String url) {
        this.url = url;
        // Uri.parse throws on null, so a null url passes a null URI on instead.
        videoView.setVideoURI(url == null ? null : Uri.parse(url));
    }

    public String getUrl() {
        return url;
    }

    public void start() {
        videoView.start();
        tipsView.setText(url == null ? "" : url);
        tipsView.setVisibility(View.VISIBLE);
        // Cancels any hide still pending from an earlier start, so the new tips get the full five
        // seconds, or stay shown when the flag is off.
        removeCallbacks(hideTips);
        if (hideTipsAfterFiveSec) {
            postDelayed(hideTips, TIPS_DURATION);
        }
    }

    public void pause() {
        videoView.pause();
    }

    /** Goes on from where pause stopped. */
    public void resume() {
        // VideoView.start continues from the paused position; resume differs from start only in
        // showing no tips.
        videoView.start();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Stops and drops the source; setUrl must be called again before start. */
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    public void stop() {
        stopPlayback();
    }

    /** Back to the state of a new view: no source, no tips, video mode. */
    public void reset() {
        stopPlayback();
        url = null;
        removeCallbacks(hideTips);
        tipsView.setVisibility(View.GONE);
        setAudioMode(false);
    }

    /**
     * Unlike reset, this keeps the url, the tips visibility and the audio label as they are.
     */
    public void release() {
        removeCallbacks(hideTips);
        videoView.stopPlayback();
    }

    /** An audio source shows the label instead of the empty video surface. */
    public void setAudioMode(boolean audio) {
        audioLabel.setVisibility(audio ? View.VISIBLE : View.GONE);
    }

    /** Whether the tips shown on start are hidden after five seconds. */
    public void setFiveSecTipsStatus(boolean hideAfterFiveSec) {
        this.hideTipsAfterFiveSec = hideAfterFiveSec;
    }

    public void setOnFullScreenListener(OnFullScreenListener listener) {
        this.onFullScreenListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        this.onShareListener = listener;
    }

    /**
     * The name keeps its lower-case o, and callers must use it as spelled.
     */
    public void setonDownloadListener(OnDownloadListener listener) {
        this.onDownloadListener = listener;
    }
}
