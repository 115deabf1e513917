/*
 * Drives the voice-recording popup: it switches between a recording panel with an eight-step
 * volume bar and an alert panel, and sets the tip text below them. As a RecordManager amplitude
 * listener, it turns each reported value into a bar level.
 */
package cn.soldalix.groups.ui.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;

public class VolumeView implements RecordManager.AmplitudeListener {
    private View recordingView;
    private View alertView;
    private TextView tipView;
    private ProgressBar volumeBar;

    private VolumeView(View v) {
        recordingView = v.findViewById(R.id.recording);
        alertView = v.findViewById(R.id.alert);

        volumeBar = (ProgressBar) v.findViewById(R.id.volume);
        volumeBar.setMax(8);

        tipView = (TextView) v.findViewById(R.id.tip);
    }

    public static VolumeView create(View v) {
        return new VolumeView(v);
    }

    /**
     * An empty tip falls back to the default string. The background is cleared so a cancel hint's
     * background does not stay.
     */
    public void showTip(String tip) {
        if (StringUtils.isEmpty(tip)) {
            tipView.setText(R.string.volumn_win_move_up_to_cancel);
        } else {
            tipView.setText(tip);
        }
        tipView.setBackgroundDrawable(null);
    }

    public void showRecording(String tip) {
        alertView.setVisibility(View.GONE);
        recordingView.setVisibility(View.VISIBLE);
        // Resets the bar to its lowest level.
        volumeBar.setProgress(1);
        showTip(tip);
    }

    public void showCancelHint() {
        tipView.setText(R.string.volumn_win_release_to_cancel);
        tipView.setBackgroundResource(R.drawable.bg_volume_win_cancel);
    }

    public void showAlert(String alertMsg) {
        alertView.setVisibility(View.VISIBLE);
        recordingView.setVisibility(View.GONE);
        tipView.setText(alertMsg);
        tipView.setBackgroundDrawable(null);
    }

    /**
     * Clamps to the bar's range 1..8, set in the constructor: 12 shows as 8, and 0 or a negative
     * value shows as 1.
     */
    public void setVolumeLevel(int level) {
        if (level > 8) {
            level = 8;
        } else if (level < 1) {
            level = 1;
        }
        volumeBar.setProgress(level);
    }

    @Override
    public void onAmplitude(int value) {
        setVolumeLevel(value);
    }
}
