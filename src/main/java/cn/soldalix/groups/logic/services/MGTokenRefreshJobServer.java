package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.soldalix.groups.logic.UserManager;

/**
 * Keeps the auth server's token fresh: it refreshes the token a minute before it expires and
 * again after each refresh, and stops when there is no token to refresh.
 */
public class MGTokenRefreshJobServer extends Service {

    private static final long MARGIN_MS = 60_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            new UserManager(getApplicationContext()).refreshToken(response -> schedule());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return schedule() ? START_STICKY : START_NOT_STICKY;
    }

    private boolean schedule() {
        handler.removeCallbacks(refresh);
        long expiresAt = UserManager.getTokenExpiryTime(this);
        if (expiresAt <= 0L) {
            stopSelf();
            return false;
        }
        handler.postDelayed(refresh, Math.max(0L, expiresAt - MARGIN_MS - System.currentTimeMillis()));
        return true;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refresh);
        super.onDestroy();
    }
}
