/*
 * Holds the options of one UI-driven logout. When the background logout thread reports completion,
 * it posts a LogoutRunnable built from itself to the stored handler, so the later steps run on
 * that handler's thread.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.soldalix.groups.utils.Utility;

class PostLogoutCallback implements Utility.LogoutCallback {
    /**
     * Bound to whichever thread created it in logoutInUI; LogoutRunnable runs there.
     */
    final Handler handler;
    final Context appContext;
    final boolean finishActivities;
    final Context context;
    final Utility.LogoutCallback onLogout;
    /**
     * When true, LogoutRunnable starts intent, or the login page if intent is null; when false it
     * only clears notifications.
     */
    final boolean launchMain;
    final Intent intent;

    PostLogoutCallback(SettingsFragment fragment, Handler handler, Context appContext,
                       boolean finishActivities, Context context, Utility.LogoutCallback onLogout,
                       boolean launchMain, Intent intent) {
        this.handler = handler;
        this.appContext = appContext;
        this.finishActivities = finishActivities;
        this.context = context;
        this.onLogout = onLogout;
        this.launchMain = launchMain;
        this.intent = intent;
    }

    @Override
    public void onComplete() {
        // Posting in order runs the logout steps after any UI messages already queued, which
        // may still expect the signed-in user.
        handler.post(new LogoutRunnable(this));
    }
}
