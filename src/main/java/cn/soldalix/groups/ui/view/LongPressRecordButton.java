/*
 * A text button that records a voice clip while held, driven by SwipeGestureDetector gestures and
 * RecordManager callbacks. startRecordGesture attaches the detector; a swipe start checks the
 * network, the optional viewCallback and the microphone permission, then starts RecordManager on a
 * new AMR file and prepares a volume popup. Swiping down shows a cancel hint, swiping up clears
 * it, a fling stops recording and a cancel discards it. RecordManager then reports ticks, stop,
 * cancel or failure, and the button resets its look and forwards results to recordCallback and,
 * for clips of at least one second, simpleRecordCallback.
 */
package cn.soldalix.groups.ui.view;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;

/**
 * 长按录音按钮类<br>
 * 该编件适合和 {@link SwipeGestureDetector SwipeGestureDetector} 编件一起使用
 */
public class LongPressRecordButton extends TextView implements SwipeGestureDetector.SwipeListener,
        RecordManager.RecordCallback {

    /**用来振动的对象*/
    private Vibrator vibrator;
    /**最大录音时间，单位为秒*/
    private int maxSeconds = 60;

    /**录音完成回调接口*/
    private RecordManager.RecordCallback recordCallback;
    /**
     * Receives only onRecordStop, and only for clips of at least one second.
     */
    private RecordManager.StopCallback simpleRecordCallback;
    /** 录音对象 */
    private RecordManager recorder;
    /** 滑动按钮通知接口 */
    private SwipeGestureDetector.SwipeListener viewCallback;

    /**音量条对象*/
    private VolumeView volumeWindow;
    /**{@link #volumeWindow}所在窗口*/
    private PopupWindow volumePopup;
    /**{@link #volumeWindow}所在父布局对象*/
    private View popupView;
    /**
     * Needed for the permission request, so it must be set before a swipe starts on a device
     * without the microphone permission.
     */
    private BaseFragment2 fragment;

    /**
     * Posted 800 ms after a too-short clip; onSwipeStart removes it so a new recording's popup is
     * not closed.
     */
    private Runnable dismissPopupTask = new Runnable() {

        @Override
        public void run() {
            if (volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
        }
    };

    public LongPressRecordButton(Context context) {
        super(context);
    }

    public LongPressRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongPressRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * On a missing permission the parent gets a cancel touch to end the gesture, the button
     * returns to its idle look, and the fragment asks the user.
     */
    private boolean checkRecordPermission() {
        if (PermissionManager.hasPermissions(getContext(), Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        UiUtils.dispatchCancelTouch((ViewGroup) getParent());
        resetButtonState();
        PermissionManager.getInstance().requestPermissionsFromFragment(fragment, Manifest.permission.RECORD_AUDIO);
        return false;
    }

    private void resetButtonState() {
        //Reset
        setBackgroundResource(R.drawable.btn_im_footer_panel_record_normal);
        setText(R.string.im_footer_panel_start_record);
        if (volumePopup != null && volumePopup.isShowing()) {
            volumePopup.dismiss();
        }
    }

    /**
     * 开始录音手势
     */
    public void startRecordGesture() {
        // 创建手势检测器并关联到本按钮
        new SwipeGestureDetector(getContext(), this, this);
    }

    /**
     * 设置 {@link #fragment}
     *
     * @param fragment 用于自身所在的fragment
     */
    public void setFragment(BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置 {@link #maxSeconds}
     *
     * @param maxSeconds 录音的最大时间
     */
    public void setMaxSeconds(int maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    /**
     * 设置{@link #recordCallback} 的值
     *
     * @param callback the callback
     */
    public void setRecordCallback(RecordManager.RecordCallback callback) {
        recordCallback = callback;
    }

    /**
     * 设置{@link #simpleRecordCallback}
     *
     * @param callback 录音完成后的回调函数
     */
    public void setSimpleRecordCallback(RecordManager.StopCallback callback) {
        simpleRecordCallback = callback;
    }

    /**
     * 设置{@link #viewCallback}的值
     *
     * @param callback the callback
     */
    public void setViewCallback(SwipeGestureDetector.SwipeListener callback) {
        viewCallback = callback;
    }

    /**
     * 退出或者取消录音
     */
    public void cancelRecord() {
        if (recorder != null) {
            recorder.cancel();
        }
        resetButtonState();
    }

    /**
     * Returns true on every path so the detector keeps this gesture; the order is network, then
     * viewCallback, which can claim the start and prevent recording, then permission.
     */
    @Override
    public synchronized boolean onSwipeStart(SwipeGestureDetector detector) {
        //检查网络
        if (!Utility.checkNetwork(getContext())) {
            return true;
        }

        if (viewCallback != null) {
            if (viewCallback.onSwipeStart(detector)) {
                return true;
            }
        }

        //检查权限
        if (!checkRecordPermission()) {
            return true;
        }

        // 设置按钮样式
        setBackgroundResource(R.drawable.btn_im_footer_panel_record_pressed);
        setText(R.string.im_footer_panel_end_record);

        // 录音
        if (recorder == null) {
            recorder = new RecordManager(getContext(), this);
        }

        // 音量组件
        if (volumePopup == null) {
            popupView = LayoutInflater.from(getContext()).inflate(R.layout.volume_win, null);
            volumeWindow = VolumeView.create(popupView);
            volumePopup = new PopupWindow(popupView);
            recorder.setAmplitudeListener(volumeWindow);

            Resources resources = getResources();
            volumePopup.setWidth(resources.getDimensionPixelSize(R.dimen.volumn_win_width));
            volumePopup.setHeight(resources.getDimensionPixelSize(R.dimen.volumn_win_height));
            volumePopup.setAnimationStyle(0); // 禁用动画
            volumePopup.setBackgroundDrawable(new ColorDrawable());
        }

        removeCallbacks(dismissPopupTask);

        // Named from the current time in milliseconds, so 12345 gives user_12345.amr in the app
        // audio directory.
        File audioFile = new File(MGApp.getAudioDir(), String.format("user_%d.amr", System.currentTimeMillis()));
        recorder.start(audioFile.getPath(), maxSeconds, true);

        return true;
    }

    @Override
    public void onSwipeFling(SwipeGestureDetector detector, long motionTime) {
        // With no recorder, or when stop(false) returns false, the button is reset here.
        if (recorder == null || !recorder.stop(false)) {
            resetButtonState();
        }

        if (viewCallback != null) {
            viewCallback.onSwipeFling(detector, motionTime);
        }
    }

    @Override
    public void onSwipeUp(SwipeGestureDetector detector) {
        // Before the first swipe start there is no volume view, so nothing changes.
        if (volumeWindow == null) {
            return;
        }

        volumeWindow.showTip(null);
        setText(R.string.im_footer_panel_end_record);

        if (viewCallback != null) {
            viewCallback.onSwipeUp(detector);
        }
    }

    @Override
    public void onSwipeDown(SwipeGestureDetector detector) {
        if (volumeWindow == null) {
            return;
        }

        volumeWindow.showCancelHint();
        setText(R.string.volumn_win_release_to_cancel);

        if (viewCallback != null) {
            viewCallback.onSwipeDown(detector);
        }
    }

    @Override
    public void onSwipeCancel(SwipeGestureDetector detector) {
        cancelRecord();

        if (viewCallback != null) {
            viewCallback.onSwipeCancel(detector);
        }
    }

    @Override
    public void onRecordStart(RecordManager recordManager) {
        if (volumeWindow == null) {
            return;
        }

        if (!volumePopup.isShowing()) {
            volumePopup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }

        volumeWindow.showRecording(null);
    }

    @Override
    public void onRecordStop(RecordManager recordManager, String audioFile, long milliseconds, boolean timeout) {
        // Cancels the parent's touch so the gesture ends even when recording stopped on its own.
        UiUtils.dispatchCancelTouch((ViewGroup) getParent());
        // Clips under 1000 ms are not forwarded: an 850 ms clip shows the too-short alert, the
        // popup closes 800 ms later, and neither callback runs.
        if (milliseconds < 1000) {
            setBackgroundResource(R.drawable.btn_im_footer_panel_record_normal);
            setText(R.string.im_footer_panel_start_record);
            volumeWindow.showAlert(getContext().getString(R.string.record_too_short));
            postDelayed(dismissPopupTask, 800);
        } else {
            resetButtonState();
            if (recordCallback != null) {
                recordCallback.onRecordStop(recordManager, audioFile, milliseconds, timeout);
            }
            if (simpleRecordCallback != null) {
                simpleRecordCallback.onRecordStop(recordManager, audioFile, milliseconds, timeout);
            }
        }
    }

    @Override
    public void onRecordTick(RecordManager recordManager, int seconds) {
        // With maxSeconds 60, tick 50 leaves 10 seconds, vibrates 100 ms and toasts 10; ticks 51
        // to 59 toast 9 down to 1; tick 60 shows nothing. A maxSeconds of 0 or less turns the
        // countdown off.
        if (maxSeconds > 0) {
            if (maxSeconds > seconds) {
                int remainder = maxSeconds - seconds;
                if (remainder <= 10) {
                    if (remainder == 10) {
                        if (vibrator == null) {
                            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        vibrator.vibrate(100L);
                    }
                    ToastUtil.showShort(getContext(), getContext().getString(R.string.record_countdown, maxSeconds - seconds));
                }
            }
        }

        if (recordCallback != null) {
            recordCallback.onRecordTick(recordManager, seconds);
        }
    }

    @Override
    public void onRecordCancel(RecordManager recordManager, String audioFile) {
        resetButtonState();

        if (recordCallback != null) {
            recordCallback.onRecordCancel(recordManager, audioFile);
        }
    }

    /**
     * Resets the button and shows an error toast before passing the failure to recordCallback.
     */
    @Override
    public void onFail(RecordManager recordManager, String audioFile, boolean timeout) {
        resetButtonState();
        ToastUtil.showShort(getContext(), R.string.record_error);

        if (recordCallback != null) {
            recordCallback.onFail(recordManager, audioFile, timeout);
        }
    }
}
