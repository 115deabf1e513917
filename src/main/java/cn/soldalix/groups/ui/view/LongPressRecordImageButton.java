/*
 * Implements a hold-to-record voice button: a swipe gesture's start checks readiness and
 * microphone permission, then starts a RecordManager writing a timestamped AMR file while a
 * centered volume popup shows the level. Moving the finger down shows a cancel hint, releasing
 * stops the recording, and a gesture cancel discards it. The button is its own RecordCallback, so
 * the recorder reports back through the onRecord methods, which update the popup and forward
 * results to the registered callbacks. The recorder and popup are built on the first press and
 * reused for every later recording.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

public class LongPressRecordImageButton extends ImageButton implements SwipeGestureDetector.SwipeListener, RecordManager.RecordCallback {

    /**
     * Fills the popup's content and is also the recorder's amplitude listener, so level changes
     * reach the popup directly.
     */
    private VolumeView volumeIndicator;

    private View volumeView;

    /**
     * Created in onSwipeStart; onRecordStart and dismissRunnable use it without a null check, so
     * they rely on a press having already built it.
     */
    private PopupWindow popupWindow;

    /**
     * Receives stop, tick, cancel and failure events, while simpleRecordCallback receives only
     * stops of recordings lasting at least one second.
     */
    private RecordManager.RecordCallback recordCallback;

    private RecordManager.StopCallback simpleRecordCallback;

    private RecordManager recorder;

    private Vibrator vibrator;

    /**
     * Passed to the recorder as the length limit and drives the countdown in onRecordTick; zero or
     * less turns the countdown off.
     */
    private int maxSeconds = 60;

    private BaseFragment2 fragment;

    /**
     * Posted 800 ms after a too-short recording so the alert stays visible; the next swipe start
     * removes it so it cannot close a fresh popup.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

    public LongPressRecordImageButton(Context context) {
        super(context);
    }

    /**
     * Checks for null so it can run before the first press has created the popup.
     */
    private void resetRecordState() {
        setImageResource(R.drawable.btn_publish_message_record_normal);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Without permission it cancels the touch in the parent to end the gesture, restores the
     * button and asks through the fragment given to setFragment; false makes onSwipeStart stop.
     */
    private boolean checkRecordPermission() {
        Context context = getContext();
        if (PermissionManager.hasPermissions(context, "android.permission.RECORD_AUDIO")) {
            return true;
        } else {
            UiUtils.dispatchCancelTouch((ViewGroup) getParent());
            resetRecordState();
            PermissionManager.getInstance().requestPermissionsFromFragment(fragment, "android.permission.RECORD_AUDIO");
            return false;
        }
    }

    /**
     * The detector gets this view as both target and listener; the instance is not stored here.
     */
    public void attachTouchListener() {
        new SwipeGestureDetector(this.getContext(), this, this);
    }

    public void setFragment(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setRecordCallback(RecordManager.RecordCallback callback) {
        recordCallback = callback;
    }

    public void setSimpleRecordCallback(RecordManager.StopCallback callback) {
        simpleRecordCallback = callback;
    }

    /**
     * Gets the first say at swipe start, where returning true prevents recording; later swipe
     * events reach it after this view's own handling.
     */
    private SwipeGestureDetector.SwipeListener viewCallback;

    public void setViewCallback(SwipeGestureDetector.SwipeListener callback) {
        viewCallback = callback;
    }

    public void cancelRecording() {
        if (recorder != null) {
            recorder.cancel();
        }
        resetRecordState();
    }

    @Override
    public synchronized boolean onSwipeStart(SwipeGestureDetector view) {
        if (!Utility.checkReady(this.getContext())) {
            return true;
        }
        if (viewCallback != null && viewCallback.onSwipeStart(view)) {
            return true;
        }

        if (!checkRecordPermission()) {
            return true;
        }
        setImageResource(R.drawable.btn_publish_message_record_pressed);
        if (recorder == null) {
            recorder = new RecordManager(getContext(), this);
        }

        if (popupWindow == null) {
            volumeView = LayoutInflater.from(getContext()).inflate(R.layout.volume_win, null);
            volumeIndicator = VolumeView.create(volumeView);
            popupWindow = new PopupWindow(volumeView);
            recorder.setAmplitudeListener(volumeIndicator);
            Resources r = getResources();
            popupWindow.setWidth(r.getDimensionPixelSize(R.dimen.volumn_win_width));
            popupWindow.setHeight(r.getDimensionPixelSize(R.dimen.volumn_win_height));
            popupWindow.setAnimationStyle(0);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }
        removeCallbacks(dismissRunnable);

        // The name comes from the current milliseconds, so a press at 12345 ms writes
        // user_12345.amr in the audio directory.
        File file = new File(MGApp.getAudioDir(), String.format("user_%d.amr", System.currentTimeMillis()));
        recorder.start(file.getPath(), maxSeconds, true);
        return true;
    }

    @Override
    public void onSwipeUp(SwipeGestureDetector view) {
        if (volumeIndicator != null) {
            // A null tip puts the popup back in its normal state after a cancel hint.
            volumeIndicator.showTip(null);
        }
        if (viewCallback != null) {
            viewCallback.onSwipeUp(view);
        }
    }

    @Override
    public void onSwipeFling(SwipeGestureDetector view, long duration) {
        // The UI is reset here only when nothing was stopped. After a successful stop, onRecordStop
        // does the reset.
        if (recorder == null || !recorder.stop(false)) {
            resetRecordState();
        }

        if (viewCallback != null) {
            viewCallback.onSwipeFling(view, duration);
        }
    }

    @Override
    public void onSwipeDown(SwipeGestureDetector view) {
        if (volumeIndicator != null) {
            // Only a hint; the recording is discarded in onSwipeCancel.
            volumeIndicator.showCancelHint();
        }
        if (viewCallback != null) {
            viewCallback.onSwipeDown(view);
        }
    }

    @Override
    public void onSwipeCancel(SwipeGestureDetector view) {
        cancelRecording();
        if (viewCallback != null) {
            viewCallback.onSwipeCancel(view);
        }
    }

    @Override
    public void onRecordStart(RecordManager process) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(volumeView, Gravity.CENTER, 0, 0);
        }
        if (volumeIndicator != null) {
            volumeIndicator.showRecording(null);
        }
    }

    @Override
    public void onRecordStop(RecordManager process, String filePath, long duration, boolean isPlayRes) {
        // Ends the touch in the parent, which also covers a recorder that stops by itself at the
        // length limit while the finger is still down.
        UiUtils.dispatchCancelTouch((ViewGroup) getParent());
        // A 600 ms recording shows the too-short alert, keeps the popup 800 ms via dismissRunnable
        // and reaches neither callback.
        if (duration < 1000) {
            setImageResource(R.drawable.btn_publish_message_record_normal);
            volumeIndicator.showAlert(getContext().getString(R.string.record_too_short));
            postDelayed(dismissRunnable, 800);
            return;
        }
        resetRecordState();
        if (recordCallback != null) {
            recordCallback.onRecordStop(process, filePath, duration, isPlayRes);
        }
        if (simpleRecordCallback != null) {
            simpleRecordCallback.onRecordStop(process, filePath, duration, isPlayRes);
        }
    }

    @Override
    public void onRecordTick(RecordManager process, int tick) {
        // With maxSeconds 60, tick 50 gives countdown 10 with a vibration and toast, tick 59 a
        // toast of 1, and tick 60 or later nothing.
        if (maxSeconds > 0) {
            if (maxSeconds > tick) {
                // Countdown toast during the last ten seconds, with a vibration when it begins
                int countdown = maxSeconds - tick;
                if (countdown <= 10) {
                    if (countdown == 10) {
                        // Fetched once, on the first countdown that reaches ten.
                        if (vibrator == null) {
                            vibrator = (android.os.Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibrator.vibrate(100);
                    }
                    ToastUtil.showShort(getContext(), getContext().getString(R.string.record_countdown, maxSeconds - tick));
                }
            }
        }
        if (recordCallback != null) {
            recordCallback.onRecordTick(process, tick);
        }
    }

    @Override
    public void onRecordCancel(RecordManager process, String filePath) {
        // Only the full callback hears of a cancel or a failure.
        resetRecordState();
        if (recordCallback != null) {
            recordCallback.onRecordCancel(process, filePath);
        }
    }

    @Override
    public void onFail(RecordManager process, String filePath, boolean isPlayRes) {
        resetRecordState();
        ToastUtil.showShort(getContext(), R.string.record_error);
        if (recordCallback != null) {
            recordCallback.onFail(process, filePath, isPlayRes);
        }
    }

    public LongPressRecordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public LongPressRecordImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
