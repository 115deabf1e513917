/*
 * Runs a logout described by a Utility.LogoutAction. It resets state and logs the user out, then
 * either opens the login page in a new task or clears notifications. It then applies reserved
 * settings, optionally finishes activities, clears the chat routing and FAQ caches and tells the
 * app. Only after all of that does it call the action's callback.
 */
package cn.soldalix.groups.utils;

import android.content.Intent;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.ui.base.MGBaseActivity;

class LogoutTask implements Runnable {

    final Utility.LogoutAction action;

    LogoutTask(Utility.LogoutAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        Utility.resetAllIllegalStates(action.context);

        UserManager.logout(action.context);

        if (action.openLogin) {

            Intent loginIntent = action.intent;
            // When no intent is supplied, the app builds its login page intent for the action's
            // activity.
            if (loginIntent == null)
                loginIntent = MGApp.getInstance()
                        .getLoginPageIntent(action.activity, true);

            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            action.activity.startActivity(loginIntent);

        } else {
            NotificationHelper.clearAllNotifications(action.activity);
        }

        ReservedUtils.applyReserved(action.activity, false);

        if (action.finishActivities)
            MGBaseActivity.finishActivities(action.activity);

        ChatEntryRouter.getInstance(action.context).clear();
        FaqManager.getInstance(action.context).clearCache();
        MGApp.getInstance().onLogout();

        // callback now
        if (action.callback != null)
            action.callback.onComplete();
    }
}
