package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

/**
 * The swipe check asked for before a login or a code is sent again: the person drags the slider
 * to its end. Letting go before the end puts it back. When it reaches the end the page returns
 * RESULT_OK with the boolean extra "text" set to true.
 */
public class SwipeCaptchaConfirm extends MGBaseFragmentActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    private TextView hintView;

    @Override
    protected boolean isSkipAuth() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_captcha_confirm);
        hintView = (TextView) findViewById(R.id.captcha_hint);
        SeekBar seekBar = (SeekBar) findViewById(R.id.captcha_seek_bar);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.captcha_cancel).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress >= seekBar.getMax()) {
            hintView.setText(R.string.captcha_passed);
            // A passed captcha opens a new SMS interval, as a confirmed SMS code does (SmsConfirm).
            UserPreferences.setUserLastSmsTime(this, getToken(), System.currentTimeMillis());
            setResult(RESULT_OK, new Intent().putExtra("text", true));
            finish();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() < seekBar.getMax()) {
            seekBar.setProgress(0);
            hintView.setText(R.string.captcha_retry);
        }
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
