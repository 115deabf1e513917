/*
 * A record button that toggles voice recording on each tap and shows a tip, an elapsed time and a
 * final countdown. Starting passes several checks: whether recording is allowed, an optional
 * intercept by the view callback, and the record-audio permission. It then begins looping playback
 * of an optional local audio file and starts a RecordManager writing a new file in the app audio
 * directory. Stopping releases the player and stops the recorder. The recorder's callbacks reset
 * the view and pass results on to the record and stop callbacks. The recording flag decides what
 * the next tap does, and detaching from the window cancels everything.
 */
package cn.soldalix.groups.ui.view;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

/**
 * 发布消息录音界面的录音按钮
 */
public class RecordImageButton extends LinearLayout implements View.OnClickListener,
        RecordManager.RecordCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    private TextView tipView;
    private TextView timeView;
    private ImageButton pressButton;

    // 录音文件的最大时间长度
    private int maxSeconds = 60;

    private RecordPanel.ViewCallback viewCallback;
    private RecordManager.RecordCallback recordCallback;
    private RecordManager.StopCallback simpleRecordCallback;

    private String startText;
    private String endText;

    /**
     * Created lazily in playLocalRecord, and released and set to null on stop, fail, a recorder
     * stop and detach.
     */
    private MediaPlayer player;

    private String localUri;

    /**
     * Set true only after the recorder is started, and false by resetView or a too-short
     * recording; onClick uses it to choose start or stop.
     */
    private boolean recording = false;

    private RecordManager recorder;
    private Vibrator vibrator;
    private BaseFragment2 fragment;

    /**
     * Uptime at the start of recording; stopRecording subtracts it to report the elapsed time and
     * then zeroes it.
     */
    private long startTime = 0;

    public RecordImageButton(Context context) {
        super(context);
    }

    public RecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecordImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTipText(String text) {
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    private GetMusicClickListener getMusicClickListener;

    public interface GetMusicClickListener {
        void onGetMusicClick(RecordImageButton view);
    }

    public void setGetMusicClickListener(GetMusicClickListener getMusicClickListener) {
        this.getMusicClickListener = getMusicClickListener;
    }

    /**
     * Restores the idle look: the start text, the normal button image and a zero time, and marks
     * the button as not recording.
     */
    private void resetView() {
        tipView.setText(StringUtils.nullToEmpty(startText));
        pressButton.setImageResource(R.drawable.btn_publish_message_record_normal);
        timeView.setText(StringUtils.nullToEmpty(DateUtils.formatSeconds(0, true)));
        recording = false;
    }

    /**
     * When permission is missing, the parent's touch is cancelled and the view reset before the
     * request goes through the fragment, so setFragment must have been called.
     */
    private boolean checkRecordPermission() {
        if (PermissionManager.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        UiUtils.dispatchCancelTouch((ViewGroup) getParent());
        resetView();
        PermissionManager.getInstance().requestPermissionsFromFragment(fragment, Manifest.permission.RECORD_AUDIO);
        return false;
    }

    /**
     * 循环播放本地音频
     */
    private synchronized void playLocalRecord() {
        // With no local audio set, recording still goes ahead, only without playback.
        if (StringUtils.isEmpty(localUri)) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setLooping(true);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }

        // A playback failure is only logged; the caller goes on to start recording anyway.
        try {
            player.setDataSource(localUri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            FileLogger.errorWithThrowable("RecordImageButton", "play error", e);
        }
    }

    /**
     * The checks run in order: device ability, callback intercept, then permission. Any refusal
     * returns before playback or recording starts, so recording stays false.
     */
    private void startRecording() {
        if (!Utility.canRecord(getContext())) {
            return;
        }
        if (viewCallback != null && viewCallback.interceptStart(null)) {
            return;
        }
        if (!checkRecordPermission()) {
            return;
        }

        playLocalRecord();

        startTime = SystemClock.uptimeMillis();
        tipView.setText(StringUtils.nullToEmpty(endText));
        pressButton.setImageResource(R.drawable.btn_publish_message_record_end);
        if (recorder == null) {
            recorder = new RecordManager(getContext(), this);
        }
        // The file name embeds the current wall-clock milliseconds, giving a new name for each
        // recording.
        File file = new File(MGApp.getAudioDir(), String.format("user_%d.amr", System.currentTimeMillis()));
        recorder.start(file.getPath(), maxSeconds, true);
        recording = true;
    }

    private synchronized void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public void cancelRecording() {
        if (recorder != null) {
            recorder.cancel();
        }
        resetView();
    }

    /**
     * The player is released first. The view is reset here only when there is no recorder or
     * stop(false) returns false, and the view callback always gets the elapsed time.
     */
    public void stopRecording() {
        releasePlayer();
        if (recorder == null || !recorder.stop(false)) {
            resetView();
        }
        if (viewCallback != null) {
            viewCallback.onRecordEnd(null, SystemClock.uptimeMillis() - startTime);
        }
        startTime = 0;
    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    public TextView getTipView() {
        return tipView;
    }

    /**
     * The music listener is told before startRecording, even if a later check then refuses to
     * start.
     */
    @Override
    public synchronized void onClick(View v) {
        if (v.getId() == R.id.press_to_record) {
            if (!recording) {
                if (getMusicClickListener != null) {
                    getMusicClickListener.onGetMusicClick(this);
                }
                startRecording();
            } else {
                stopRecording();
            }
        }
    }

    /**
     * 录音开始后调用。
     * @param recorder 当前的录音机实例
     */
    @Override
    public void onRecordStart(RecordManager recorder) {
        if (recordCallback != null) {
            recordCallback.onRecordStart(recorder);
        }
    }

    /**
     * 录音结束时调用。
     * @param recorder 当前的录音机实例
     * @param file 录音文件存储的地址
     * @param duration 录音的时长
     * @param canceled 是否是被取消
     */
    @Override
    public void onRecordStop(RecordManager recorder, String file, long duration, boolean canceled) {
        // Any recorder stop releases the player, cancels the parent's touch and clears the time
        // text.
        releasePlayer();
        UiUtils.dispatchCancelTouch((ViewGroup) getParent());
        timeView.setText("");
        long seconds = duration;
        // Durations under 1000 are treated as too short and are not reported. For example 800 only
        // restores the button, while 1500 resets the view and reaches both callbacks.
        if (seconds < 1000) {
            pressButton.setImageResource(R.drawable.btn_publish_message_record_normal);
            recording = false;
        } else {
            resetView();
            if (recordCallback != null) {
                recordCallback.onRecordStop(recorder, file, duration, canceled);
            }
            if (simpleRecordCallback != null) {
                simpleRecordCallback.onRecordStop(recorder, file, duration, canceled);
            }
        }
    }

    @Override
    public void onRecordCancel(RecordManager recorder, String file) {
        resetView();
        if (recordCallback != null) {
            recordCallback.onRecordCancel(recorder, file);
        }
    }

    @Override
    public void onRecordTick(RecordManager recorder, int seconds) {
        timeView.setText(StringUtils.nullToEmpty(DateUtils.formatSeconds(seconds, true)));
        if (maxSeconds > 0 && maxSeconds > seconds) {
            int s = maxSeconds - seconds;
            if (s <= 10) {
                if (s == 10) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(100);
                }
                ToastUtil.showShort(getContext(), getContext().getString(R.string.record_countdown, maxSeconds - seconds));
            }
        }
        if (recordCallback != null) {
            recordCallback.onRecordTick(recorder, seconds);
        }
    }

    /**
     * On failure playback stops, the view returns to idle and an error toast shows before the
     * record callback is told.
     */
    @Override
    public void onFail(RecordManager recorder, String file, boolean exception) {
        releasePlayer();
        resetView();
        ToastUtil.showShort(getContext(), R.string.record_error);
        if (recordCallback != null) {
            recordCallback.onFail(recorder, file, exception);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching cancels any recording and releases the player, so neither keeps running once
        // the view leaves the window.
        super.onDetachedFromWindow();
        cancelRecording();
        releasePlayer();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The press_to_record, record_text and time children must exist; resetView and the tick
        // handler use them without null checks.
        pressButton = (ImageButton) findViewById(R.id.press_to_record);
        pressButton.setOnClickListener(this);

        tipView = (TextView) findViewById(R.id.record_text);
        timeView = (TextView) findViewById(R.id.time);
    }

    public void setEndText(String endText) {
        this.endText = endText;
    }

    public void setFragment(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public void setRecordCallback(RecordManager.RecordCallback callback) {
        recordCallback = callback;
    }

    public void setSimpleRecordCallback(RecordManager.StopCallback callback) {
        simpleRecordCallback = callback;
    }

    public void setStartText(String startText) {
        // The text is shown at once only if the view is already inflated; otherwise it is stored
        // until the next resetView.
        this.startText = startText;
        if (tipView != null) {
            tipView.setText(StringUtils.nullToEmpty(startText));
        }
    }

    public void setViewCallback(RecordPanel.ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }
}
