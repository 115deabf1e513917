/*
 * Draws an audio message bubble whose width grows with the clip's length. An animation shows
 * playing or waiting, and with controls on, a play button and seek bar follow the player. The
 * nested AudioPlayController keeps one MediaPlayer, reused across play calls, and fetches clips
 * that are not local yet into the cache. It reports download and playback results through
 * PlaybackListener. A bubble reads the controller's player, given through setAudioPlayCtrl, to
 * move its seek bar once a second from its own Handler. initViews must run before setDirection or
 * setAnimationDrawable, since it inflates the inner layout they use.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppDirFiles;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioBubbleView extends LinearLayout implements Handler.Callback {

    private AudioPlayController playCtrl;

    private AnimationDrawable animation;
    private ImageView progressImage;

    private ImageView playButton;
    private View ctrlBar;
    private SeekBar seekBar;
    private boolean showControls;
    private Handler handler;
    /**
     * densityDpi, compared against 240 as the baseline for width scaling.
     */
    private int screenDensity;
    /**
     * Delay between seek bar refreshes while playing.
     */
    private int refreshIntervalMs = 1000;

    public AudioBubbleView(Context context) {
        super(context);
    }

    /**
     * Inflates the inner layout into this view, so call it once. With controls, the animated image
     * is hidden and the control bar shown, and the seek bar is disabled so it only displays
     * progress.
     */
    public void initViews(boolean showControls) {
        this.showControls = showControls;
        LinearLayout.inflate(getContext(), R.layout.audio_bubble_view_inner, this);
        progressImage = (ImageView) findViewById(R.id.progress);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenDensity = metrics.densityDpi;

        if (showControls) {
            handler = new Handler(this);
            ctrlBar = findViewById(R.id.audio_ctrl_bar);
            playButton = (ImageView) findViewById(R.id.play_or_pause);
            seekBar = (SeekBar) findViewById(R.id.seek_bar);

            progressImage.setVisibility(View.GONE);

            ctrlBar.setVisibility(View.VISIBLE);
            seekBar.setEnabled(false);
        }
    }

    public AudioBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AudioBubbleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the width from a length in seconds, scaled from 240 dpi: up to 2 s gives 113, then 13
     * more per second through 9 s, 217 for 10 to 19 s, then 13 more per full ten seconds past 10.
     * For 5 s: 113 + 3 × 13 = 152, and at 480 dpi the scale is 2, giving 304 px; 30 s gives 217 +
     * 2 × 13 = 243.
     */
    public void setDuration(int s) {

        float scaleW = screenDensity / 240f;
        int widthD;
        if (s <= 2) {
            widthD = 113;
        } else if (s > 2 && s < 10) {
            widthD = 113 + (int) ((s - 2) * 13);
        } else if (s >= 10 && s < 20) {
            widthD = 217;
        } else {
            widthD = 217 + (int) ((s - 10) / 10) * 13;
        }
        int w = (int) (widthD * scaleW);
        // Needs existing layout params, so the view must already have them from a parent or a
        // prior set.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = w;
        setLayoutParams(lp);
    }

    /**
     * Milliseconds are truncated to whole seconds: 4999 ms counts as 4 s.
     */
    public void setDuration(long m) {
        setDuration((int) (m / 1000));
    }

    /**
     * Keeps one MediaPlayer, reused between play calls until releasePlayer, and maps message keys
     * to downloaded file paths. Download responses are posted to this object's Handler, created on
     * the thread that builds the controller, and handled under the same lock as play and destroy.
     */
    public static class AudioPlayController implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, Response.ResponseListener, Handler.Callback, SensorEventListener {
        private MediaPlayer player;

        /**
         * Starts at -1; only setPosition changes it.
         */
        private int position = -1;
        private String currentPath;
        private String playingId;
        /**
         * Message key to local file path, filled by successful downloads and cleared by destroy.
         */
        private HashMap<String, String> pathCache;
        /**
         * Set by destroy and never cleared; download results that arrive later are dropped.
         */
        private boolean released;
        private FileManager requestManager;
        /**
         * Keys with a download in flight, so a second play for the same key does not start
         * another.
         */
        private ArrayList<String> pendingIds;
        private Handler handler = new Handler(this);
        private Uri messageUri = ContentUris2.MediaTable.CONTENT_URI;
        private PlaybackListener callback;
        private boolean paused;
        private Context context;
        private SensorManager sensorManager;
        private Sensor proximitySensor;
        private AudioManager audioManager;

        public AudioPlayController(Context context, PlaybackListener callback) {
            // Only the application context is kept; the system services are looked up once through
            // the context passed in.
            this.context = context.getApplicationContext();
            this.callback = callback;
            initServices(context);
        }

        public void initServices(Context context) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        public String getPlayingId() {
            return playingId;
        }

        public int getPosition() {
           return position;
        }

        public MediaPlayer getPlayer() {
           return player;
        }

        public boolean isPaused() {
            return paused;
        }

        public void registerSensor() {
            if (sensorManager != null) {
                sensorManager.registerListener(this, proximitySensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        /**
         * Also stops sensor listening and returns the audio mode to normal; the next play builds a
         * new player.
         */
        public synchronized void releasePlayer() {
            unregisterSensor();
            if (player != null) {
                player.reset();
                player.release();
                player = null;
            }
        }

        /**
         * Stops what is playing; the next play starts with a new player.
         */
        public synchronized void stop() {
            releasePlayer();
            setPlayingId(null);
            setPaused(false);
        }

        public void unregisterSensor() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        @Override
        public synchronized boolean handleMessage(Message msg) {
            if (released) {
                return false;
            }

            FileManager.DownloadResult res = (FileManager.DownloadResult) msg.obj;
            AudioMessageRequest request = (AudioMessageRequest) res.getRequestInfo().getData();

            boolean success = res.getResultCode() == 2;
            String recordId = request.getMessageId();
            pendingIds.remove(recordId);
            if (success) {
                String path = request.getFilePath();
                if (pathCache == null) {
                    pathCache = new HashMap<String, String>();
                }
                pathCache.put(recordId, path);
                // The listener gets the file name passed to downloadAudio as the business id, and
                // the key as the id.
                callback.onDownloadComplete(this, request.getRecordId(), recordId, path);
            } else {
                callback.onDownloadFailed(this, request.getRecordId(), recordId);
            }
            return true;
        }

        public String getCachedPath(String recordId) {
            return pathCache != null ? pathCache.get(recordId) : null;
        }

        public void setPlayingId(String playingId) {
            this.playingId = playingId;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            callback.onPlayComplete(this, currentPath);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            callback.onPlayError(this, currentPath);
            return true;
        }

        public interface PlaybackListener {
            void onPlayError(AudioPlayController ctrl, String path);

            void onDownloadFailed(AudioPlayController ctrl, String businessId, String id);

            void onDownloadComplete(AudioPlayController ctrl, String businessId, String id, String path);

            void onPlayComplete(AudioPlayController ctrl, String path);
        }

        public void setPosition(int position) {
            this.position = position;
        }

        private boolean fromRevision;

        /** Whether the audio played is a revision's (a corrected answer's) rather than the original. */
        public void setFromRevision(boolean fromRevision) {
            this.fromRevision = fromRevision;
        }

        public boolean isFromRevision() {
            return fromRevision;
        }

        public void setPaused(boolean b) {
            this.paused = b;
        }

        @Override
        public void onResponse(Response response) {
            if (this.released) {
                return;
            }

            // Moves the response onto the Handler's thread; handleMessage reads it from msg.obj.
            handler.obtainMessage(0, response).sendToTarget();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (audioManager == null) {
                return;
            }
            // switch to earpiece mode while something is near the proximity sensor
            if (event.values[0] >= proximitySensor.getMaximumRange()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        /**
         * Download parameters plus the message key that handleMessage uses for pendingIds and
         * pathCache.
         */
        private class AudioMessageRequest extends FileManager.DownloadParams {
            private String messageId;

            public void setCustomPath(String key) {
                this.messageId = key;
            }

            public String getMessageId() {
                return messageId;
            }
        }

        /**
         * Saves the clip under the cache file name that play checks, built from the URL with the
         * amr extension, so the next play for this URL finds it locally.
         */
        private void downloadAudio(String url, String key, String fileName) {
            if (requestManager == null) {
                requestManager = FileManager.getInstance(context);
            }
            AudioMessageRequest request = new AudioMessageRequest();
            request.setUrl(ApiUrls.resolveFileUrl(url));
            String s = FileManager.buildFileName(url, "amr");
            request.setFilePath(AppDirFiles.getCacheFile(s).getPath());
            request.setResumable(true);
            request.setUri(messageUri);
            request.setRecordId(fileName);
            request.setUserId(UserInfo.getInstance().getUserId());
            request.setCustomPath(key);
            requestManager.download(request, null, null, new WeakRefResponseListener(this));
            if (pendingIds == null) {
                pendingIds = new ArrayList<String>();
            }
            pendingIds.add(key);
        }

        /**
         * Returns true when playback started, or when a download is running or was just started.
         * Returns false when there is neither path nor URL, or when the player failed. After a
         * download, play can be called again once onDownloadComplete fires.
         */
        public synchronized boolean play(String path, String url, String key, String fileName) {

            if (player != null) {
                // Back to the idle state, which MediaPlayer requires before setDataSource accepts
                // a new file.
                player.reset();
            }

            // Without a path, a readable cached copy from an earlier download of the same URL is
            // used.
            if (StringUtils.isEmpty(path) && !StringUtils.isEmpty(url)) {
                String filename = FileManager.buildFileName(url, "amr");
                File file = AppDirFiles.getCacheFile(filename);
                if (file.exists() && file.canRead()) {
                    path = file.getPath();
                }
            }
            if (StringUtils.isEmpty(path)) {
                if (!StringUtils.isEmpty(url)) {
                    // A download for this key is already in flight, so no second request is made.
                    if (pendingIds != null && pendingIds.contains(key)) {
                        return true;
                    }
                    downloadAudio(url, key, fileName);
                    return true;
                }
                return false;
            } else {
                if (player == null) {
                    player = new MediaPlayer();
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                }

                try {
                    player.setDataSource(path);
                    // prepare is synchronous, so the file is prepared on the calling thread before
                    // start.
                    player.prepare();
                    player.start();
                    currentPath = path;
                    // Proximity sensor listening starts with playback and stops in releasePlayer.
                    registerSensor();
                    return true;
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("AudioPlayCtrl", "play error", e);
                    callback.onPlayError(this, path);
                }
                return false;
            }
        }

        /**
         * Final teardown: afterwards handleMessage and onResponse ignore results, and both caches
         * are empty.
         */
        public synchronized void destroy() {
            released = true;
            releasePlayer();
            if (pathCache != null) {
                pathCache.clear();
            }

            if (pendingIds != null) {
                pendingIds.clear();
            }
        }
    }

    public void setAudioPlayCtrl(AudioPlayController playCtrl) {
        this.playCtrl = playCtrl;
    }

    public void setDirection(int direction) {
        // 1 puts the bubble on the right with the right-facing animation; any other value puts it
        // on the left.
        if (direction == 1) {
            animation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_audio_anim_right);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        } else {
            animation = (AnimationDrawable) getResources().getDrawable(R.drawable.ic_audio_anim_left);
            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        progressImage.setImageDrawable(animation);
        reset();
    }

    /**
     * Stops the animation on frame 0. With controls, it shows the play icon, zeroes the seek bar
     * and removes queued refreshes, which ends the progress loop.
     */
    public void reset() {
        if (animation != null) {
            if (animation.isRunning()) {
                animation.stop();
            }
            animation.selectDrawable(0);
        }

        if (showControls) {
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ico_seek_bar_play);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public void startAnimation() {
        if (animation != null) {
            animation.start();
        }
        startProgressUpdates();
    }

    public void stopAnimation() {
        if (animation != null) {
            if (animation.isRunning()) {
                animation.stop();
            }
            animation.selectDrawable(1);
        }
        // The refresh loop starts here too; it ends by itself when nothing is playing.
        startProgressUpdates();
    }

    /** Waiting for the audio (a download): the still second frame. */
    public void showLoading() {
        stopAnimation();
    }

    public void showPlaying() {
        startAnimation();
    }

    public void showStopped() {
        reset();
    }

    /**
     * Fixed width of 243 scaled from 240 dpi: 486 px at 480 dpi.
     */
    public void scaleWidth() {
        float scaleW = screenDensity / 240f;
        int w = (int) (243 * scaleW);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = w;
        setLayoutParams(lp);
    }

    public void resetPadding() {
        if (progressImage != null) progressImage.setPadding(0, 0, 0, 0);
    }

    public void setAnimationDrawable(AnimationDrawable animation) {
        this.animation = animation;
        progressImage.setImageDrawable(animation);
    }

    /**
     * Also reached through stopAnimation, so the waiting state starts the refresh loop as well.
     * The seek bar max is the duration in milliseconds, matching getCurrentPosition in
     * handleMessage.
     */
    private void startProgressUpdates() {
        if (showControls && handler != null) {
            if (playButton != null) {
                playButton.setImageResource(R.drawable.ico_seek_bar_pause);
            }

            if (playCtrl != null && playCtrl.getPlayer() != null) {
                seekBar.setMax(playCtrl.getPlayer().getDuration());
            }

            handler.sendEmptyMessageDelayed(2, refreshIntervalMs);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 2 refreshes the seek bar and re-posts itself while the player is playing, so the
        // loop ends once playback stops. Pending 2s are removed first, so only one loop runs even
        // after startProgressUpdates posts another.
        switch (msg.what) {
            case 2:
                if (playCtrl != null) {
                    if (playCtrl.getPlayer() != null && playCtrl.getPlayer().isPlaying()) {
                        seekBar.setProgress(playCtrl.getPlayer().getCurrentPosition());
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, refreshIntervalMs);
                    }
                }
                return true;
        }
        return false;
    }

    public interface Adapter {

        public interface Listener {
        }
    }

    /**
     * Plays the audio of a page and tells the page when playing fails.
     */
    public static class AudioPlayer {

        private final Context context;
        private final Callback callback;

        public AudioPlayer(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Every method has an empty default, so an implementation overrides only the events it
         * needs.
         */
        public interface Callback {
            default void onPlayError(AudioPlayer player, String uuid) {
            }

            default void onPlayStop(AudioPlayer player, String uuid) {
            }

            default void onDownloaded(AudioPlayer player, String uuid, String name, String path) {
            }

            default void onPlayComplete(AudioPlayer player, String uuid, String url) {
            }
        }
    }
}
