/*
 * Plays one audio accompaniment described by a JSON media argument. onCreate parses it.
 * onActivityCreated builds the Handler and a broadcast receiver, then prepareMedia either plays
 * the local file or asks MediaDownloader to fetch it; the download-success broadcast hands the
 * file path to startPlay. While audio plays, handler message 0 re-posts itself every
 * updateInterval ms to refresh the time label and the 0–100 seek bar. onPrepared enables seeking.
 * Completion or error releases the player and nulls it, and a later play tap builds a new one from
 * the local file.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MediaDownloader;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

/**
 * 伴奏试听
 */
@FragmentName("PreListenAccompanimentFragment")
public class PreListenAccompanimentFragment extends BaseFragment2 implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Handler.Callback
{

    /**
     * Parsed from the "text" argument; if it is still null after onCreate, the fragment finishes
     * itself, so later methods read it without a null check.
     */
    private Media media;
    private String mediaJson;
    /**
     * 播放器
     */
    private MediaPlayer player;
    private ImageView playOrPauseView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private TextView nameView;

    /**
     * Last seek bar value set by the user's drag, in percent (0–100); it is applied only when the
     * drag ends.
     */
    private int progress;
    private int updateInterval = 1000;
    private Handler handler;

    private MGReceiver receiver;

    /**
     * Set in onPrepared and cleared in resetPlayer; a play tap toggles pause and resume only while
     * it is true.
     */
    private boolean prepared;
    /**
     * True while the user drags the seek bar, so the periodic refresh does not move the thumb
     * under their finger.
     */
    private boolean tracking;

    /**
     * Set only in onActivityCreated, so any prepareMedia call before that does nothing.
     */
    private boolean mediaEnabled;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Assumes arguments were supplied; a missing bundle would throw here.
        mediaJson = data.getString("text");
        if (!StringUtils.isEmpty(mediaJson)) {
            media = JsonUtils.getGson().fromJson(mediaJson, Media.class);
        }
        if (media == null) {
            finishSelf();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.in_class_pager_audio_item, container, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // A tick delivered after the fragment is detached is dropped and is not re-posted.
                if (!isAdded()) {
                    return false;
                }
                if (player != null && player.isPlaying()) {
                    if (!tracking) {
                        long current = player.getCurrentPosition();
                        currentTimeView.setText(formatTime(current, true));
                        // Progress is a percentage of duration, e.g. position 45000 ms of 180000
                        // ms gives 25.
                        seekBar.setProgress((int) (100 * current / player.getDuration()));
                    }
                    // Removing any pending tick before posting keeps only one tick queued; once
                    // playback stops, no tick is posted and the loop ends.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, updateInterval);
                }
                return true;
        }
        return false;
    }

    /**
     * Rounds up to whole seconds, then splits into hours, minutes and seconds; e.g. 3725400 ms
     * gives 3726 s, shown as "1:02:06", and 65000 ms gives "01:05".
     */
    private String formatTime(long timeMs, boolean ceil) {
        int seconds = (int)Math.ceil((ceil ? timeMs/1000.0f : timeMs/1000.0f));
        int hour = seconds / 60 / 60;
        seconds -= hour*60*60;
        int minute = seconds / 60;
        seconds -= minute*60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, seconds);
        } else {
            return String.format("%02d:%02d", minute, seconds);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        String text = media.getFileName();
        if (!StringUtils.isEmpty(text)) {
            UIAction.setTitleText(this, StringUtils.toDisplayText(Utility.stripImageExtension(text)));
        }
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        playOrPauseView = (ImageView) view.findViewById(R.id.play_or_pause);
        playOrPauseView.setOnClickListener(this);
        view.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        currentTimeView = (TextView) view.findViewById(R.id.current);
        totalTimeView = (TextView) view.findViewById(R.id.total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // Max 100 makes progress a percentage of duration in handleMessage and
        // onStopTrackingTouch.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Stays disabled until onPrepared finds a positive duration.
        seekBar.setEnabled(false);
        nameView = (TextView) view.findViewById(R.id.name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before prepareMedia runs, because startPlay calls handler.removeMessages.
        handler = new Handler(this);
        nameView.setText(StringUtils.toDisplayText(media.getFileName()));
        mediaEnabled = true;
        // The receiver listens for the download-success broadcast and plays the file named by its
        // "path" extra; it is unregistered in onDestroyView.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int index) {
                String path = intent.getStringExtra("path");
                startPlay(path);
            }
        }, "cn.soldalix.school.action.DOWNLOAD_VC_MEDIA_SUCCESSFUL");
        prepareMedia(true);
    }


    /**
     * 准备媒体, 如果媒体不存在则下载
     *
     * @param download 是否下载媒体
     */
    private void prepareMedia(boolean download) {
        // Returns silently when external storage is not ready or when called before
        // onActivityCreated.
        if (!IoUtils.isExternalStorageReady() || !mediaEnabled) {
            return;
        }

        String userId = getCurrentUserId();
        File f = MediaDownloader.resolveMediaFile(media, userId);
        if (f == null) {
            return;
        }
        // A missing file or a zero-length file both count as not yet downloaded.
        if (!f.exists() || f.length() < 1) {
            if (download) {
                // 下载文件(下载完成后由receiver开始播放)
                MediaDownloader.getInstance(getActivity().getApplicationContext()).downloadMedia(media, userId);
            }
        } else {
            startPlay(f.getPath());
        }
    }

    private void startPlay(String path) {
        // Cancels the refresh tick and releases any previous player, so only one MediaPlayer
        // exists at a time.
        handler.removeMessages(0);
        if (player != null) {
            player.reset();
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(path);
            // Preparation is synchronous on the calling thread. Any failure is logged and shown, and
            // the new player is released.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayer();
            showToastText(R.string.failure_to_play);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.play_or_pause:
                // Without a player, the tap plays the local file if present, else shows the
                // still-downloading toast.
                if (player != null && prepared) {
                    if (player.isPlaying()) {
                        player.pause();
                        handler.removeMessages(0);
                    } else {
                        player.start();
                        handler.sendEmptyMessageDelayed(0, updateInterval);
                    }
                } else {
                    if (player == null) {
                        // With download false this only plays a file that already exists; the
                        // second null check shows the toast when no player was created.
                        prepareMedia(false);
                    }
                    if (player == null) {
                        showToastText(R.string.version_update_downloading);
                    }
                }
                updatePlayPauseIcon();
                break;
        }
    }

    // 根据播放状态更新播放/暂停图标
    private void updatePlayPauseIcon() {
        playOrPauseView.setImageResource(player != null && player.isPlaying()
                ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from handleMessage are ignored, so progress keeps only the user's
        // drag position.
        if (fromUser) {
            // 更新进度
            this.progress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (player != null) {
            long duration = player.getDuration();
            // The long product avoids int overflow; e.g. duration 200000 ms at progress 30 seeks
            // to 60000 ms.
            player.seekTo((int) (duration * progress / 100));
        }
        long current = player.getCurrentPosition();
        currentTimeView.setText(formatTime(current, true));
        this.seekBar.setProgress((int) (100 * current / player.getDuration()));

        // Restarts the refresh loop after the drag.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, updateInterval);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        long duration = player.getDuration();
        // A negative duration, which MediaPlayer can report for unknown length, is shown as 0.
        if (duration < 0) {
            duration = 0;
        }
        totalTimeView.setText(formatTime(duration, false));
        currentTimeView.setText(formatTime(0, true));
        playOrPauseView.setImageResource(R.drawable.ic_video_player_pause);
        // Seeking and the refresh tick need a nonzero duration, because progress is computed as a
        // fraction of it.
        if (duration > 0) {
            handler.sendEmptyMessageDelayed(0, updateInterval);
            seekBar.setEnabled(true);
        }
        prepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        resetPlayer();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves the error unhandled at the listener, so the platform may also
        // report completion.
        resetPlayer();
        return false;
    }

    /**
     * Releases and nulls the player. A later play tap creates a new one from the local file, or
     * shows the downloading toast if there is none.
     */
    private void resetPlayer() {
        // Resets the UI to zero and disables the seek bar before releasing the player.
        currentTimeView.setText(formatTime(0, true));
        updatePlayPauseIcon();
        seekBar.setProgress(0);
        seekBar.setEnabled(false);
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses without releasing, so a play tap after returning resumes from the same position.
        if (player != null && player.isPlaying()) {
            player.pause();
            updatePlayPauseIcon();
            handler.removeMessages(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops a later download broadcast from starting playback after the view is
        // gone.
        if (receiver != null) {
            receiver.unregister();
        }
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    @Override
    protected boolean isStandalone() {
        // Reports that this fragment is not standalone to BaseFragment2.
        return false;
    }

}
