package cn.soldalix.groups.logic.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.content.ContentQueries;

/**
 * The background work of a signed-in app: MGApp restarts it at start when an auto-login account
 * exists, and it keeps the core service (the push connection) running.
 */
public class MGJobServer extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ContentQueries.LoginAccount.hasAutoLoginTwo(this)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        startService(MGApp.getInstance().getCoreServiceIntent());
        return START_STICKY;
    }
}
