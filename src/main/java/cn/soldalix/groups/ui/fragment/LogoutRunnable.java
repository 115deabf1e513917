/*
 * Runs the remaining logout steps on the handler's thread once the background logout has finished,
 * reading every option from the PostLogoutCallback it holds. It clears user state and, if asked,
 * finishes the open activities. It calls the caller's onLogout, then opens an entry page or clears
 * notifications, and ends by resetting app-wide caches.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.ChatEntryRouter;
import cn.soldalix.groups.utils.ReservedUtils;
import cn.soldalix.groups.utils.Utility;

class LogoutRunnable implements Runnable {

    final PostLogoutCallback callback;

    LogoutRunnable(PostLogoutCallback logoutCallback) {
        this.callback = logoutCallback;
    }

    @Override
    public void run() {
        Utility.resetAllIllegalStates(callback.appContext);
        UserManager.logout(callback.appContext);
        if (callback.finishActivities) {
            MGBaseActivity.finishActivities(callback.context);
        }
        if (callback.onLogout != null) {
            // The caller's callback runs before any page is started, so an activity it starts is
            // launched ahead of the login intent.
            callback.onLogout.onComplete();
        }

        if (callback.launchMain) {
            Intent intent = callback.intent;
            if (intent == null) {
                intent = MGApp.getInstance().getLoginPageIntent(callback.context, true);
            }
            // addFlags changes the intent object itself, so a caller-supplied intent leaves here
            // with NEW_TASK set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callback.context.startActivity(intent);
        } else {
            NotificationHelper.clearAllNotifications(callback.context);
        }
        ReservedUtils.applyReserved(callback.context, false);
        ChatEntryRouter.getInstance(callback.appContext).clear();

        FaqManager.getInstance(callback.appContext).clearCache();
        MGApp.getInstance().onLogout();
    }
}
