package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.ui.fragment.TimeLockerFragment;
import cn.soldalix.groups.logic.UserInfo;

/**
 * The study-time lock: while the signed-in user's timer is checked, it adds each minute of use to
 * the timer's total and, once the total reaches the user's time, opens the lock screen (where the
 * password unlocks). Main and TimeLockerFragment restart it after the settings change.
 */
public class TimeLockJobServer extends Service {

    private static final long MINUTE = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            String userId = UserInfo.getInstance().getUserId();
            StudyTimer timer = UserPreferences.getUserTimeLocker(TimeLockJobServer.this, userId);
            if (timer == null || !timer.isCheck()) {
                stopSelf();
                return;
            }
            timer.setTotalTime(timer.getTotalTime() + 1);
            UserPreferences.setUserTimeLocker(TimeLockJobServer.this, userId, timer.toJsonString());
            if (timer.getTotalTime() >= timer.getUserTime()) {
                Intent lock = TimeLockerFragment.createIntent(TimeLockJobServer.this);
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lock);
                stopSelf();
                return;
            }
            handler.postDelayed(this, MINUTE);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, MINUTE);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
