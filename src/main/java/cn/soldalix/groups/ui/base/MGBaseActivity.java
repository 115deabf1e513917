/*
 * Base activity that checks for a login when created and, unless skipLoginCheck is overridden,
 * sends the user to the login page and finishes when no account name is stored. It registers a
 * FinishBroadcastReceiver for the global finish action and, optionally, for an action specific to
 * its class, so finishActivities and finishActivitiesOf can close activities from anywhere. It
 * also subscribes to the kick-out key through an MGApp listener, and ActivityHandler routes
 * messages to dispatchMessage. It tracks started and resumed flags, reports lifecycle events to
 * MGApp, and recreates itself on resume when the language changed while it was stopped.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.soldalix.groups.BaseModel;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.ActivityObserver;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;

import java.lang.ref.WeakReference;

@SuppressLint("Registered")
public class MGBaseActivity extends HookedActivity
        implements ActivityObserver {
    /**
     * The handler's handleMessage forwards every message to dispatchMessage on this activity.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * This field is non-null only while the receiver is registered, and onDestroy clears it.
     */
    private FinishBroadcastReceiver finishReceiver;

    /**
     * The listener is created lazily by listenForBroadcast and removed from MGApp by
     * releaseMessageListener.
     */
    private ActivityListener messageListener;

    // 是否处于双栏模式中
    private boolean inDualPanel;
    // 当前的语言
    private String currentLanguage;
    // 是否需要重新启动activity
    private boolean pendingRecreate;

    // 是否处于resumed状态
    private boolean resumed;
    // 是否处于started状态
    private boolean started;

    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Power key events are never dispatched. Returning false reports them as unhandled, and
        // views in this activity never receive them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    protected boolean shouldRegisterFinishAction() {
        // By default, activities exempt from the login check also stay open when the global finish
        // action is broadcast.
        return !skipLoginCheck();
    }

    protected final void releaseMessageListener() {
        if (messageListener != null) {
            MGApp.removeListener(messageListener);
            // Clearing the field makes a repeated release a no-op and lets listenForBroadcast
            // create a fresh listener.
            messageListener = null;
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup from this activity passes through MGApp.adjustResources.
        return MGApp.getInstance().adjustResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MGApp app = MGApp.getInstance();
        app.ensureServiceManager();
        // Returning early skips registering any receiver or listener, so onDestroy finds both
        // fields null and has nothing to release.
        if (!skipLoginCheck() && isLoggedOut(this)) {
            backToLogin(this, true);
            finish();
            return;
        }

        // The filter stays null when neither action is wanted, and then no finish receiver is
        // registered.
        IntentFilter filter = null;
        if (shouldRegisterFinishAction()) {
            filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.FINISH_ACTIVITIES");
        }
        if (shouldFinishOnBroadcast()) {
            if (filter == null) {
                filter = new IntentFilter();
            }
            // The class-specific action has the form "cn.soldalix.school.action.FINISH_ACTIVITIES:"
            // followed by the runtime class's full name. finishActivitiesOf sends it, and it
            // matches only that exact class.
            filter.addAction(String.format("%s:%s",
                    "cn.soldalix.school.action.FINISH_ACTIVITIES", getClass().getName()));
        }
        if (filter != null) {
            finishReceiver = new FinishBroadcastReceiver(this);
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .registerReceiver(finishReceiver, filter);
        }
        // The kick-out key is always subscribed to, whatever the finish settings are.
        listenForBroadcast("cn.soldalix.school.action.KICK_OUT");

        inDualPanel = getIntent().getBooleanExtra("in_dual_panel", false);

        // The language stored here is compared in onRestart to detect a change.
        currentLanguage = app.initLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMessageListener();
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MGApp.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // recreate() needs API level 11, hence the version guards here and in onResume.
        if (Build.VERSION.SDK_INT >= 11) {
            // 独立模式下语言发生变化时，在onResume中recreate
            if (!inDualPanel && MGApp.getInstance().isLanguageChanged(currentLanguage)) {
                pendingRecreate = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        MGApp app = MGApp.getInstance();
        app.initLogicModule(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 11) {
            if (pendingRecreate) {
                // The flag is cleared before recreate() so that the pending request is acted on
                // only once.
                pendingRecreate = false;
                recreate();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        MGApp.getInstance().onActivityComponentChanged(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        MGApp.getInstance().onActivityResumed(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MGApp.getInstance().onActivityPaused(this);
    }

    public static boolean isLoggedOut(Context context) {
        return StringUtils.isEmpty(UserInfo.getInstance().getLoginAccountName());
    }

    static void backToLogin(Context context, boolean otherDevice) {
        FileLogger.debug("MGBaseActivity", "backToLogin " + context.getClass().getSimpleName());
        MGApp app = MGApp.getInstance();

        // The login page is started first, and then the global finish broadcast closes every
        // activity registered for it.
        Intent intent = app.getLoginPageIntent(context, true);
        context.startActivity(intent);
        finishActivities(context);
    }

    protected final String getCurrentUserId() {
        return UserInfo.getInstance().getUserId();
    }

    public static void finishActivities(Context context) {
        FileLogger.debug("MGBaseActivity", "finishActivities");
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(new Intent("cn.soldalix.school.action.FINISH_ACTIVITIES"));
    }

    public static void finishActivitiesOf(Context context, Class<?> activity) {
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .sendBroadcast(new Intent(String.format("%s:%s", "cn.soldalix.school.action.FINISH_ACTIVITIES", activity.getName())));
    }

    void dispatchMessage(Message msg) {
        // Message code 1 carries an Intent in obj, and any other code is ignored.
        switch (msg.what) {
            case 1:
                Intent intent = (Intent) msg.obj;
                if ("cn.soldalix.school.action.KICK_OUT".equals(intent.getAction())) {
                    // An activity that is already finishing does not relaunch the login page.
                    if (!isFinishing()) {
                        MGBaseActivity.this.startActivity(MGApp.getInstance().getLoginPageIntent(MGBaseActivity.this, true));
                        MGBaseActivity.finishActivities(MGBaseActivity.this);
                    }
                } else {
                    onBroadcastReceived(intent);
                }
                break;
        }
    }

    public static class FinishBroadcastReceiver extends BroadcastReceiver {
        /**
         * The weak reference means the receiver does not keep the activity alive; once the
         * activity is collected, the broadcast is ignored.
         */
        private WeakReference<Activity> activityRef;

        public FinishBroadcastReceiver(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = activityRef.get();
            if (activity != null) {
                FileLogger.debug("MGBaseActivity", "finishing " + activity.getClass().getSimpleName());
                activity.finish();
            }
        }
    }

    private static class ActivityListener extends BaseModel {
        public ActivityListener(Handler receiver) {
            super();
        }
    }

    private static class ActivityHandler extends Handler {
        private MGBaseActivity activity;

        public ActivityHandler(MGBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.dispatchMessage(msg);
        }
    }


    /**
     * 是否接收只针对当前类的结束广播
     */
    protected boolean shouldFinishOnBroadcast() {
        return false;
    }

    /**
     * 接收到消息, 除KickOutAction由MGBaseActivity 内部处理, 其他消息使用方实现
     */
    protected void onBroadcastReceived(Intent intent) {
    }

    /**
     * 接收消息, 处理包括:
     * <ul>
     * <li/>cn.soldalix.school.action.KICK_OUT
     * </ul>
     */
    protected final void listenForBroadcast(String action) {
        // One listener is reused for every action passed in, and MGApp registers it again for each
        // key.
        if (messageListener == null) {
            messageListener = new ActivityListener(handler);
        }
        MGApp.addListenerForKey(messageListener, action);
    }

    /**
     * Return true to let the activity open without a logged-in account. Through
     * shouldRegisterFinishAction, this also turns off registration for the global finish action.
     */
    protected boolean skipLoginCheck() {
        return false;
    }
}
