/*
 * Shows a full-screen startup page with a circular countdown, then moves on to the main screen or
 * the login page. A CountDownTimer advances the progress bar once a second and calls navigateNext
 * when it finishes. Tapping skip_view cancels the timer and navigates at once. navigateNext
 * retries up to five times, 1.5 s apart, while the stored version code is below the installed one.
 * It then starts the main activity when an auto-login account exists, or the login page otherwise,
 * and finishes this page.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ServiceHolder;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.ConfigHolder;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.ui.comm_view.CircleProgressBar;

public class LYStartupPage extends Activity implements View.OnClickListener{

    private CircleProgressBar progressBar;
    private ProgressCountDownTimer countDownTimer;
    private long totalDuration;

    @Override
    public void onClick(View v) {
        // The timer is cancelled before navigating, so onFinish does not call navigateNext a
        // second time.
        if(v.getId() == R.id.skip_view){
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
            navigateNext();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉status_bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ly_startup_age);
        progressBar = (CircleProgressBar)findViewById(R.id.process);
        totalDuration = 5000;
        if(countDownTimer == null){
            // The timer runs for totalDuration + 200 = 5200 ms with a tick every 1000 ms. onTick
            // computes progress against totalMillis, which is 5000.
            countDownTimer = new ProgressCountDownTimer(totalDuration, totalDuration + 200,1000);
            countDownTimer.start();
        }
        findViewById(R.id.skip_view).setOnClickListener(this);
    }

    private int retryCount;
    private Handler retryHandler = new Handler();
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retry posts and the timer are cleared, so neither can call navigateNext and
        // start an activity after this page is destroyed.
        retryHandler.removeCallbacksAndMessages(null);
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void navigateNext(){
        int versionCode = 0;
        int currVersionCode = AppPreferences.getCurrVersionCode(this);
        try {
            // If the package lookup fails, versionCode stays 0. The wait check then fails, because
            // the stored code can't be below 0 unless it is negative.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each pass posts itself again 1500 ms later, for at most 5 retries, or about 7.5 s. After
        // that it continues even if the stored code is still lower.
        if (currVersionCode < versionCode && retryCount < 5) {
            retryCount++;
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateNext();
                }
            }, 1500);
            return;
        }

        if (!CommUtils.isConfigPreloadDisabled()) {
            // Reading the static field initializes the ServiceHolder class if that has not
            // happened yet; the local variable itself is not used afterwards.
            ConfigHolder configHolder = ServiceHolder.service;//引导页上开始初始化配置数据
        }
        if (ContentQueries.LoginAccount.hasAutoLoginTwo(this)) {
            startActivity(MGApp.getInstance().getMainActivityIntent(this, false));
        }else{
            startActivity(MGApp.getInstance().getLoginPageIntent(this, false));
        }
        finish();
    }

    private class ProgressCountDownTimer extends CountDownTimer{

        private long totalMillis;

        public ProgressCountDownTimer(long totalMillis, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.totalMillis = totalMillis;
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(100);
            navigateNext();
        }

        @Override
        public void onTick(long millisUntilFinished) {
                // For example, with millisUntilFinished at 2700, progress is (5000 - 2700) * 100 /
                // 5000 = 46. The multiplication comes before the division so that the integer
                // result keeps whole percents.
                int progress = (int)((totalMillis-millisUntilFinished)*100/totalMillis);
                progressBar.setProgress(progress);
        }
    }
}
