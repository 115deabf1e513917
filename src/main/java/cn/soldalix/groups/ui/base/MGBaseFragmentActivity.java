/*
 * Base activity that hosts one content fragment and gives every screen shared behaviour. In
 * onCreate it checks login and registers broadcasts that close the screen. It builds the fragment
 * from the @UseFragment annotation or from createContentFragment, and it records the language key.
 * It also sets up NFC when the resource flag and the API level allow. The lifecycle methods keep
 * the started and resumed flags, report to MGApp, and recreate the activity on resume if the
 * language changed while it was stopped. They also turn NFC foreground dispatch on and off. NFC
 * state broadcasts are debounced through ActivityHandler into dispatchMessage, which also handles
 * kick-out and other registered actions.
 */
package cn.soldalix.groups.ui.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import cn.soldalix.groups.BaseModel;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.NfcStart;
import cn.soldalix.groups.utils.ActivityObserver;
import cn.soldalix.groups.utils.EyeCareMaskManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UseFragment;

/**
 * Activity container for a fragment.
 * <p>
 * To use this activity, create a subclass of it and attach the
 * {@link UseFragment} annotation to the activity class. The Fragment class
 * specified in the annotation will automatically be instantiated, and the
 * activity parameters will be passed to the fragment.
 */
@SuppressLint("Registered")
public abstract class MGBaseFragmentActivity extends BaseActivity implements ActivityObserver {

    /**
     * 收到通过 {@link #registerAction(String)} 注册的其它Action时回调
     */
    protected void onActionReceived(Intent intent) {
    }

    /**
     * 创建内容fragment
     *
     * @return 返回null时不添加内容Fragment
     */
    protected Fragment createContentFragment() {
        // Only used when the class has no @UseFragment annotation, or when that annotation yields
        // no fragment.
        return null;
    }

    /**
     * 在onCreate开始时调用
     */
    protected void onPreCreate() {
    }

    /**
     * 是否跳过登录状态检查
     *
     * @return true:跳过检查
     */
    protected boolean isSkipAuth() {
        // Besides skipping the login check in onCreate, this also sets the default of
        // shouldRegisterFinishAction.
        return false;
    }

    /**
     * 是否注册针对本类的结束广播
     *
     * @return true:注册
     */
    protected boolean hasFinishAction() {
        return false;
    }

    /**
     * 是否注册结束所有页面的广播
     *
     * @return true:注册
     */
    protected boolean shouldRegisterFinishAction() {
        // By default, screens that require login also listen for the broadcast that finishes all
        // activities.
        return !isSkipAuth();
    }

    protected final String getToken() {
        // Returns the current user's id, which onResume passes to the eye-care mask update.
        return UserInfo.getInstance().getUserId();
    }

    private android.app.ProgressDialog progressDialog;

    /** Shows a modal progress dialog with the given message until hideProgressDialog. */
    public void showProgressDialog(int resId) {
        // The dialog is created once and reused; each call replaces its message and shows it
        // again.
        if (progressDialog == null) {
            progressDialog = UIAction.createProgressDialog(this);
        }
        progressDialog.setMessage(getString(resId));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private MGBaseActivity.FinishBroadcastReceiver finishReceiver;
    /**
     * Read from the in_dual_panel extra; when true, onRestart skips the language-change check.
     */
    private boolean dualPanel;
    /**
     * Language key taken from MGApp in onCreate and compared again in onRestart.
     */
    private String appKey;
    /**
     * Set in onRestart and consumed in onResume, so the recreation happens when the activity is in
     * the foreground.
     */
    private boolean needRecreate;
    private HandlerBridge bridge;
    private NfcAdapter nfcAdapter;
    private PendingIntent nfcPendingIntent;
    private IntentFilter[] nfcIntentFilters;
    private String[][] nfcTechLists;
    private NfcStateReceiver nfcStateReceiver;
    /**
     * Tracks whether foreground dispatch is on, so an NFC STATE_ON message does not enable it
     * twice.
     */
    private boolean foregroundDispatchEnabled;

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void initNfc() {
        // If NfcAdapter.getDefaultAdapter finds no adapter, the NfcManager system service is tried
        // instead; when that service is missing too, a warning is logged and NFC stays off.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            if (manager == null) {
                FileLogger.warn("NFC", "nfc service not found");
                return;
            }
            nfcAdapter = manager.getDefaultAdapter();
        }
        if (nfcAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On API 18 and later, adapter on/off changes are watched, and only broadcasters
                // holding the NFC permission can deliver them.
                nfcStateReceiver = new NfcStateReceiver();
                registerReceiver(nfcStateReceiver,
                        new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED), "android.permission.NFC", null);
            }
            // If NFC is off now, the filters are built later by enableNfcForeground once it turns
            // on; this path falls through to the warning log.
            if (nfcAdapter.isEnabled()) {
                setupNfcFilters();
                return;
            }
        }
        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
        FileLogger.warn("NFC", String.format("initNfc failed, NfcManager==null: %s, NfcAdapter==null:%s",
                manager == null, nfcAdapter == null));
    }

    private void setupNfcFilters() {
        // A non-null pending intent means the filters were already built, so the method does
        // nothing on repeat calls.
        if (nfcPendingIntent != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // ignore exceptions
        }
        // Foreground dispatch is limited to TECH_DISCOVERED intents with any MIME type, and the
        // tech list has a single entry, NfcA.
        nfcIntentFilters = new IntentFilter[] {
                filter
        };
        nfcPendingIntent = createNfcPendingIntent();
        nfcTechLists = new String[][] {
                new String[] {
                        NfcA.class.getName()
                }
        };
    }

    protected PendingIntent createNfcPendingIntent() {
        // Sends tags to NfcStart with SINGLE_TOP so that an existing NfcStart on top is reused;
        // subclasses can override the target.
        return PendingIntent.getActivity(this, 0, new Intent(this, NfcStart.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int key = event.getKeyCode();
        // The power key is reported as not handled and is never passed to super; every other key
        // goes through normal dispatch.
        return key != KeyEvent.KEYCODE_POWER
                && super.dispatchKeyEvent(event);
    }

    /*
     * NFC messages are dispatched to {@link NfcStart} while in foreground.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void enableNfcForeground() {
        // Builds the filters on first use, so NFC that was switched on after onCreate still works.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            setupNfcFilters();
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent,
                    nfcIntentFilters, nfcTechLists);
            foregroundDispatchEnabled = true;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private void disableNfcForeground() {
        // Runs whenever an adapter exists, even if NFC is off, and clears the flag so that a later
        // STATE_ON can enable dispatch again.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
            foregroundDispatchEnabled = false;
        }
    }

    private boolean resumed;

    public boolean isActivityResumed() {
        return resumed;
    }

    private boolean started;

    public boolean isStarted() {
        return started;
    }

    @Override
    public Resources getResources() {
        // Every resource lookup, including the ones in onCreate, goes through MGApp's adjustment.
        return MGApp.getInstance().adjustResources(super.getResources());
    }

    /**
     * If you want recreate yourself. for example: in {@link #onRestart()}
     */
    @TargetApi(11)
    protected void recreateSelf() {
        // Called from onResume when needRecreate is set.
        recreate();
    }

    final protected void clearBridge() {
        // Removes the bridge from MGApp, so registered action keys stop reaching this activity.
        if (bridge != null) {
            MGApp.removeListener(bridge);
            bridge = null;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // An IllegalStateException from the back press is logged with the concrete class name
            // instead of crashing the activity.
            super.onBackPressed();
        } catch (IllegalStateException e) {
            FileLogger.errorWithThrowable("MGBaseFragmentActivity", String.format(
                    "%s onBackPressed error", getClass().getName()), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclass hook that runs after super.onCreate and before the login check and any view
        // setup.
        onPreCreate();

        // The status bar color is set to 0 unless the caller passed the status_bar_not_transparent
        // extra.
        if (!getIntent().hasExtra("status_bar_not_transparent")) {
            UIAction.setStatusBarColor(getWindow(), 0);
        }

        MGApp.getInstance().ensureServiceManager();

        // A logged-out user is sent to login and this activity finishes before any receiver is
        // registered; this is why onDestroy checks each receiver for null.
        if (!isSkipAuth() && MGBaseActivity.isLoggedOut(this)) {
            MGBaseActivity.backToLogin(this, true);
            finish();
            return;
        }

        IntentFilter filter = null;
        if (shouldRegisterFinishAction()) {
            filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.FINISH_ACTIVITIES");
        }
        if (hasFinishAction()) {
            if (filter == null) {
                filter = new IntentFilter();
            }
            // The class-specific action is the shared action plus ':' and the runtime class name,
            // for example "cn.soldalix.school.action.FINISH_ACTIVITIES:com.example.FooActivity",
            // so one screen type can be closed alone.
            filter.addAction(String.format("%s:%s",
                    "cn.soldalix.school.action.FINISH_ACTIVITIES", getClass().getName()));
        }

        if (filter != null) {
            finishReceiver = new MGBaseActivity.FinishBroadcastReceiver(this);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, filter);
        }

        // Every activity that gets past the login check listens for the kick-out action through
        // the bridge.
        registerAction("cn.soldalix.school.action.KICK_OUT");

        Fragment fragment = null;
        Class fragmentClass = getClass();
        // The annotation is read from the runtime subclass, and the fragment gets the intent
        // extras as its arguments.
        UseFragment useFragment = (UseFragment) fragmentClass.getAnnotation(UseFragment.class);
        if (useFragment != null) {
            final Intent intent = getIntent();
            fragment = createFragment(useFragment.value(), intent);
        }

        if (fragment == null) {
            fragment = createContentFragment();
        }

        // The content_frame layout is only set when there is a fragment; otherwise the subclass
        // provides its own layout.
        if (fragment != null) {
            setContentView(R.layout.content_frame);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }

        dualPanel = getIntent().getBooleanExtra("in_dual_panel", false);
        appKey = MGApp.getInstance().initLanguage();

        // NFC is set up only when the nfc_start_enabled resource is true and the API level is at
        // least GINGERBREAD_MR1.
        if (getResources().getBoolean(R.bool.nfc_start_enabled) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            initNfc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        clearBridge();

        // Each receiver is unregistered only if it was registered, then set to null, so an early
        // finish in onCreate is handled.
        if (finishReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }

        if (nfcStateReceiver != null) {
            unregisterReceiver(nfcStateReceiver);
            nfcStateReceiver = null;
        }

        if (intentReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(intentReceiver);
            intentReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // resumed is cleared first, so an NFC state message that arrives after pause does nothing.
        resumed = false;
        MGApp.getInstance().onActivityPaused(this);

        try {
            // Errors from disabling foreground dispatch are logged and not rethrown, so onPause
            // always completes.
            disableNfcForeground();
        } catch (Exception e) {
            FileLogger.errorWithThrowable("MGBaseFragmentActivity", "disableForegroundDispatch error", e);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The recreate is only flagged here and carried out in onResume; dual-panel activities
        // never recreate for a language change.
        if (Build.VERSION.SDK_INT >= 11) {
            if (dualPanel) {
                return;
            }

            if (MGApp.getInstance().isLanguageChanged(appKey)) {
                needRecreate = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        MGApp.getInstance().onUserActive(getApplicationContext());

        EyeCareMaskManager.getInstance().updateEyeCareMask(this, getToken());

        if (Build.VERSION.SDK_INT >= 11) {
            // The flag is cleared before recreating, and the early return skips NFC setup on the
            // instance that is about to be replaced.
            if (needRecreate) {
                needRecreate = false;
                recreateSelf();
                return;
            }
        }

        enableNfcForeground();
    }

    @Override
    protected void onStart() {
        super.onStart();

        started = true;
        MGApp.getInstance().onActivityStarted(this);
    }


    @Override
    protected void onStop() {
        super.onStop();

        started = false;
        MGApp.getInstance().onActivityStopped(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        MGApp.getInstance().onUserActive(this);
    }

    /**
     * The listener object registered with MGApp for action keys and removed again by clearBridge.
     */
    private static class HandlerBridge extends BaseModel {

        public HandlerBridge(Handler handler) {
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity; it forwards every message to dispatchMessage.
     */
    private static class ActivityHandler extends Handler {
        private MGBaseFragmentActivity activity;

        public ActivityHandler(MGBaseFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.dispatchMessage(msg);
        }
    }

    // what 1: 注册的Action到达, what 2: NFC状态变化
    void dispatchMessage(Message message) {
        switch (message.what) {
            case 1: {
                Intent intent = (Intent) message.obj;
                // On kick-out, the login page is opened and all activities are finished, unless
                // this one is already finishing; any other action goes to onActionReceived.
                if ("cn.soldalix.school.action.KICK_OUT".equals(intent.getAction())) {
                    if (!isFinishing()) {
                        startActivity(MGApp.getInstance().getLoginPageIntent(this, true));
                        MGBaseActivity.finishActivities(this);
                    }
                } else {
                    onActionReceived(intent);
                }
                break;
            }

            case 2: {
                int state = message.arg1;
                switch (state) {
                    case NfcAdapter.STATE_OFF: {
                        // When NFC turns off, dispatch is disabled only if the activity is in the
                        // foreground; other states such as TURNING_ON are ignored.
                        if (resumed) {
                            disableNfcForeground();
                        }
                        break;
                    }

                    case NfcAdapter.STATE_ON: {
                        if (resumed && !foregroundDispatchEnabled) {
                            enableNfcForeground();
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    final protected void registerAction(String key) {
        // One bridge serves every key registered by this activity, so each key just adds another
        // listener entry for it.
        if (bridge == null) {
            bridge = new HandlerBridge(mHandler);
        }
        MGApp.addListenerForKey(bridge, key);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T createFragment(Class<T> clazz, Intent intent) {
        // Builds the fragment through FragmentFactory with the intent extras as arguments; the
        // cast relies on the factory returning an instance of clazz.
        return (T) FragmentFactory.create(clazz, intent.getExtras());
    }

    private final ActivityHandler mHandler = new ActivityHandler(this);

    private ActivityIntentReceiver intentReceiver;

    /**
     * 注册广播接收器
     *
     * @param actions 指定Action列表
     */
    public void registerActions(String... actions) {
        // Each call makes a new receiver and stores it in intentReceiver, which onDestroy
        // unregisters.
        IntentFilter filter = new IntentFilter();
        intentReceiver = new ActivityIntentReceiver();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(intentReceiver, filter);
    }

    /**
     * 接收到广播后回调
     *
     * @param intent Intent
     */
    public void onNewIntentReceived(Intent intent) {
    }

    private class ActivityIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dropped once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            onNewIntentReceived(intent);
        }
    }

    private class NfcStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            int state;
            try {
                // A missing state extra is read as STATE_OFF; if reading the extra throws, the
                // broadcast is ignored.
                state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
                        NfcAdapter.STATE_OFF);
            } catch (Exception e) {
                return;
            }

            // Debounce: any pending state message is removed and the newest state is posted 200 ms
            // later, so TURNING_ON followed by ON within 200 ms is handled only as ON.
            mHandler.removeMessages(2);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2,
                    state, 0), 200L);
        }
    }
}
