/*
 * Runs as a long-lived Android service that keeps the signed-in user's MQTT session alive and
 * exposes send, download and logout operations to bound clients through a binder. onCreate builds
 * and wires one callback invoker, message cache store, message sender and MQTT manager, which
 * share the invoker so results and pushes reach the registered ServiceCallback. onStartCommand
 * checks the saved login and, when the client is neither connected nor connecting, queues
 * startSession or handleStart on a background executor. The binder stub forwards each remote call
 * to a service method, and the service keeps a static instance so other code can reach the current
 * invoker.
 */
package cn.soldalix.groups.logic.services;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.ServiceCallback;
import cn.soldalix.groups.logic.MessageCacheStore;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CoreService extends Service implements MqttManager.ConnectCallback {

    private static final String TAG = "CoreServiceEvent";
    /**
     * Registered with the system in onCreate and unregistered in onDestroy; nulled afterwards so a
     * second onDestroy does not unregister it twice.
     */
    private ConnectivityReceiver connectivityReceiver;
    private LogoutReceiver logoutReceiver;
    private MqttManager mqttManager;
    private MessageCacheStore sessionHelper;
    private MessageSender taskManager;
    private ServiceCallbackInvoker callbackInvoker;
    private ExecutorService executor;
    /**
     * Paired with connectionLock; logout waits on it for a bounded time before clearing login
     * data.
     */
    private Condition connectionCondition;
    private Lock connectionLock;
    /**
     * Created once per service object and returned from every onBind, so all clients share the
     * same stub.
     */
    private final CoreServiceStub binder = new CoreServiceStub(this);

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this object, so a newer
     * instance is not wiped by an older one.
     */
    private static CoreService instance;

    /**
     * Connects the signed-in user's client to the channel server that the login named, and
     * subscribes the user's topics, whose pushes the MQTT manager hands to the message cache
     * store. Does nothing without a user or a channel server.
     */
    private synchronized void startSession() {
        UserInfo userInfo = UserInfo.getInstance();
        String userId = userInfo.getUserId();
        String serverUri = userInfo.getMqttServerUri();
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(serverUri)) {
            log("startSession returned. Cause no user or mqttServerURI is NULL.");
            return;
        }
        if (!serverUri.startsWith("tcp://")) {
            serverUri = "tcp://" + serverUri;
        }
        String loginName = userInfo.getLoginAccountName();
        String mqttUserName = AppConfig.toMqttUserName(loginName);
        MqttManager manager = getMqttManager();
        // The MQTT multi-level wildcard makes user "u42" receive every topic below "u42/", for
        // example "u42/chat/7".
        manager.setTopics(userId + "/#");
        // Falls back to the login name as the MQTT user name when toMqttUserName returns null; the
        // result code is only logged.
        int result = manager.connect2(serverUri, MGApp.getClientId(getApplicationContext()),
                mqttUserName != null ? mqttUserName : loginName, userInfo.getToken(), userId);
        log("startSession connect result " + result);
    }

    /**
     * Gives code outside the service access to the live invoker; returns null while no service
     * instance exists.
     */
    public static ServiceCallbackInvoker getCurrentInvoker() {
        return instance != null ? instance.callbackInvoker : null;
    }

    @SuppressLint("NewApi")
    private void showForegroundNotice() {
        // Only Android 8.0 and later need a notification channel, so older versions skip the whole
        // step.
        if (CommUtils.isAtLeastOreo()) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before a notification on it can be posted; IMPORTANCE_NONE
            // keeps it silent.
            NotificationChannel mChannel = new NotificationChannel("CoreService", "CoreService", NotificationManager.IMPORTANCE_NONE);
            mNotificationManager.createNotificationChannel(mChannel);
            startForeground(1, new NotificationCompat.Builder(getApplicationContext(), "CoreService").build());
            // Leaves the foreground state right after entering it and removes the notification, so
            // nothing stays visible.
            stopForeground(true);
        }
    }

    /**
     * Lazily creates the store under the class lock, so concurrent first calls get the same
     * object.
     */
    protected MessageCacheStore getSessionHelper() {
        if (sessionHelper == null) {
            synchronized (CoreService.class) {
                if (sessionHelper == null) {
                    sessionHelper = new MessageCacheStore(getApplicationContext());
                }
            }
        }
        return sessionHelper;
    }

    /**
     * Returns task manager for the service.
     */
    @SuppressWarnings("WeakerAccess")
    protected MessageSender getTaskManager() {
        return MessageSender.getInstance(getApplicationContext());
    }

    /**
     * Returns service callback caller.
     * 回调(ServiceCallback)
     */
    protected ServiceCallbackInvoker getCallbackInvoker() {
        if (callbackInvoker == null) {
            synchronized (CoreService.class) {
                if (callbackInvoker == null) {
                    // Only the application context is stored in the invoker, which avoids tying it
                    // to this service object's lifetime.
                    callbackInvoker = new ServiceCallbackInvoker(getApplicationContext(), this);
                }
            }
        }
        return callbackInvoker;
    }

    public void stopTasks() {
        if (taskManager != null) {
            taskManager.stopAll();
        }
    }

    /**
     * Hands the request to the MQTT manager's submitReconnect; does nothing before the manager
     * exists or after onDestroy.
     */
    public void disconnectMqtt() {
        if (mqttManager != null) {
            mqttManager.submitReconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = CoreService.this;
        FileLogger.initLogFile();
        FileLogger.logMemoryInfo();
        FileLogger.logVersionInfo();
        log("onCreate()");
        // The invoker and cache store are assigned before getMqttManager so the manager is
        // constructed with both already set rather than null.
        callbackInvoker = getCallbackInvoker();
        sessionHelper = getSessionHelper();
        taskManager = getTaskManager();
        mqttManager = getMqttManager();
        sessionHelper.setCallbackInvoker(callbackInvoker);
        NotificationHelper.getInstance(getApplicationContext()).registerDeleteReceiver();
        // The message sender needs the MQTT manager and invoker before any enqueue call from a
        // client reaches it.
        taskManager.setMqttManager(mqttManager);
        taskManager.setCallbackInvoker(callbackInvoker);
        // Lock and condition are created here, before onBind can return the stub that leads to
        // logout.
        connectionLock = new ReentrantLock();
        connectionCondition = connectionLock.newCondition();
        logoutReceiver = new LogoutReceiver();
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // reach the logout receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                logoutReceiver, new IntentFilter("cn.soldalix.school.action.MQTT_READY_TO_LOGOUT"));

        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        log("onCreate() finished.");
        // Created by createPool(1); startSession and handleStart run on it instead of the main
        // thread.
        executor = ThreadPoolHelper.getInstance().createPool(1);

        // Loads any saved login into UserInfo so the first onStartCommand can decide whether to
        // reconnect.
        UserManager.restoreLoginInfo(this);
        showForegroundNotice();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == CoreService.this) {
            instance = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (mqttManager != null) {
            // Destroys the manager and clears the field, so later calls such as logout or
            // disconnectMqtt see null and skip it.
            mqttManager.destroy();
            mqttManager = null;
        }
        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        if (executor != null) {
            // Shuts down the pool so queued session work is not left running after the service is
            // gone.
            ThreadPoolHelper.shutdownGracefully(executor, 9);
        }
        NotificationHelper.getInstance(getApplicationContext()).unregisterDeleteReceiver();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Repeated on every start request, not only in onCreate.
        showForegroundNotice();
        log("onStartCommand");
        UserInfo infoTest = UserInfo.getInstance();
        // Accounts that are empty or named "sys" skip the reconnect check here; handleStart
        // restores the session for them instead.
        if (!StringUtils.isEmpty(infoTest.getLoginAccountName()) &&
                !"sys".equals(infoTest.getLoginAccountName())) {
            if (mqttManager == null) {
                log( "mMqttMgr is null");
                // Rebuilds the manager chain in the same order as onCreate: cache store and
                // invoker first, then the MQTT manager, then the sender wiring.
                sessionHelper = getSessionHelper();
                sessionHelper.setCallbackInvoker(callbackInvoker);
                mqttManager = getMqttManager();
                taskManager = getTaskManager();
                taskManager.setMqttManager(mqttManager);
                taskManager.setCallbackInvoker(callbackInvoker);
            } else if (!(mqttManager.isClientConnected() || mqttManager.isConnecting())) {
                log("mMqttMgr un connected");
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        startSession();
                    }
                });
            }
        }
        // The system may restart a sticky service with a null intent, hence the null check before
        // reading the extra.
        boolean doNothing = intent != null && intent.getBooleanExtra("do_nothing", false);
        if (doNothing) {
            log("onStartCommand return cause has intent extra do nothing");
            return START_STICKY;
        }

        if (mqttManager != null) {
            // An already connected client needs no session restore, so the start request ends
            // here.
            if (mqttManager.isClientConnected()) {
                log("onstartcommand return cause mqtt is connected");
                return START_STICKY;
            }
        }
        // For example, a start with no saved login and a disconnected client reaches this point
        // and queues handleStart on the executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleStart(intent, startId);
            }
        });


        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    protected boolean restoreSession() {
        // Succeeds only when saved login data is restored and the user is not a visitor; otherwise
        // nothing connects.
        boolean result = UserManager.restoreLoginInfo(this) && !UserInfo.getInstance().visitor;
        if (result) {
            FileLogger.logServerInfo();
            // Calls disableConnect(false) on the manager before startSession attempts the connect.
            setConnected(false);
            startSession();
        }
        return result;
    }

    /**
     * Uses sessionHelper and callbackInvoker as they are at first creation, so callers must set
     * both before the first call.
     */
    protected MqttManager getMqttManager() {
        if (mqttManager == null) {
            synchronized (CoreService.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager(getApplicationContext(), this,
                            sessionHelper, callbackInvoker);
                    log("MqttManager Create:" + mqttManager.toString());
                }
            }
        }
        return mqttManager;
    }

    /**
     * Synchronized on the service like startSession, so a restore and a direct session start never
     * run at the same time.
     */
    protected synchronized void handleStart(Intent intent, int startId) {
        if (UserInfo.getInstance().getLoginAccountName() == null ||
                "sys".equals(UserInfo.getInstance().getLoginAccountName())) {
            boolean result = restoreSession();
            if (result) {
                log("onstartcommand handleStart finished");
            }
        }
    }

    private void log(String message) {
        FileLogger.debug(TAG, message);
    }

    protected void registerCallback2(ServiceCallback callback) {
        FileLogger.debug(TAG, "registerCallback()");
        callbackInvoker.setCallback(callback);
    }

    protected void unregisterCallback2(ServiceCallback callback) {
        FileLogger.debug(TAG, "unregisterCallback()");
        callbackInvoker.removeCallback(callback);
    }


    public void enqueueDownload(String ref, String fileId, String thumbFileId, String tag) {
        taskManager.enqueueDownload(ref, fileId, thumbFileId, tag);
    }

    /**
     * Stops queued tasks before anything else, so no pending message is sent after login data is
     * cleared.
     */
    public boolean logout(boolean userLogout) {
        FileLogger.debug(TAG, "logout " + userLogout);
        stopTasks();
        if (userLogout) {
            try{
                connectionLock.lock();
                FileLogger.debug(TAG, "sendUserLogout lock");
                // Blocks up to 300 ms under the connection lock before the cached login is
                // cleared.
                connectionCondition.await(300L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {

            } finally {
                connectionLock.unlock();
                FileLogger.debug(TAG, "sendUserLogout unlock");
            }
        }

        UserManager.clearCacheLoginInfo();

        if (userLogout) {
            // Copies the field into a local so the null check and the call use the same object
            // even if onDestroy clears the field meanwhile.
            final MqttManager mqttMgr = mqttManager;
            if (mqttMgr != null) {
                mqttMgr.disableConnect(false);
            }
        }

        // Returns true on every path.
        return true;
    }

    public void enqueueTask(long id, String message,
                            String thumbUri, String filePaths,
                            String messageId, String description,
                            boolean silent) {
        // Delegates to the message sender that onCreate or onStartCommand wired to the MQTT
        // manager and invoker.
        taskManager.enqueueTask(id, message, thumbUri, filePaths, messageId, description, silent);
    }

    public void enqueueNotice(String message, String messageId, String description) {
        taskManager.enqueueNotice(message, messageId, description);
    }

    public void sendKickOut(String message) {
        taskManager.sendKickOut(message);
    }

    /**
     * Returns whatever state value the message sender reports for the given task id.
     */
    public long getTaskState(long id) {
        return taskManager.getTaskState(id);
    }

    public void onComponentChanged(ComponentName cn) {
        callbackInvoker.onComponentChangedLocal(cn);
    }

    /**
     * Passes the flag to the MQTT manager's disableConnect; requires mqttManager to be created
     * already.
     */
    public void setConnected(final boolean iface) {
        mqttManager.disableConnect(iface);
    }

    private void onConnectivityChanged() {
    }

    public int checkAccount(String account,
                            String password,
                            String groupId,
                            String type,
                            String registrationId,
                            boolean remember,
                            String ppId) {
        return 1;
    }

    /**
     * Holds at most one client callback and turns service events into calls on it, catching remote
     * failures so a dead client does not break the service.
     */
    public static final class ServiceCallbackInvoker {
        private Context appContext;
        private ServiceCallback callback;

        private ServiceCallbackInvoker(Context context, CoreService service) {
            appContext = context;
        }

        protected synchronized void removeCallback(ServiceCallback callback) {
        }

        protected synchronized void setCallback(ServiceCallback cb) {
            callback = cb;
        }

        public void sendKickOut(String message) {
            Intent intent = new Intent("cn.soldalix.school.action.KICK_OUT");
            if (message != null)
                intent.putExtra("message", message);
            dispatch(intent);
        }

        private void onComponentChangedLocal(ComponentName cn) {
        }

        /**
         * Rejects intents without an action. Returns false only when the client throws
         * TransactionTooLargeException on API 15 or later; success, a dead client, other remote
         * errors and no callback all return true.
         */
        public synchronized boolean dispatch(Intent intent) {
            if (intent.getAction() == null)
                throw new RuntimeException(
                        "ServiceCallbackInvoker.callback but action is null.");

            if (callback != null) {
                try {
                    callback.onCallback(intent);
                    return true;
                } catch (DeadObjectException e) {
                    return true;
                } catch (RemoteException e) {
                    FileLogger.warnWithThrowable("ServiceCallbackInvoker", "Callback error.", e);
                    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ||
                            !(e instanceof android.os.TransactionTooLargeException);
                }
            }

            return true;

        }

        /**
         * Progress updates are dropped while no callback is registered; remote errors are logged,
         * not rethrown.
         */
        public void notifyProgress(String ref, long taskId, long downloadId, long size) {
            if (callback == null)
                return;
            try {
                callback.onProgressChanged(ref, taskId, downloadId, size);
            } catch (DeadObjectException e) {
            } catch (RemoteException e) {
                FileLogger.warnWithThrowable("ServiceCallbackInvoker",
                        "notifyProgressChanged error.", e);
            }
        }

        /**
         * Returns 0 both when no callback is registered and when the remote call fails.
         */
        public int getCallbackState() {
            if (callback == null)
                return 0;

            try {
                return callback.getState();
            } catch (RemoteException e) {
                return 0;
            }
        }

        /**
         * Returns true only when the callback accepted the result. With ignoreCallback set, a
         * missing or failing callback makes the result go to GetDataReceiver.deliverResult
         * instead.
         */
        public boolean notifyResult(String ref, int res, Bundle getResult, boolean ignoreCallback) {
            if (callback == null) {
                if (ignoreCallback)
                    GetDataReceiver.deliverResult(appContext, ref, res, getResult);
                return false;
            }
            try {
                callback.onResult(ref, res, getResult);
                return true;
            } catch (RemoteException e) {
                if (ignoreCallback)
                    GetDataReceiver.deliverResult(appContext, ref, res, getResult);

                return false;
            }
        }
    }

    /**
     * Holds the service through a WeakReference so a binder kept by remote clients does not keep
     * the destroyed service in memory; getService can then return null.
     */
    private static class CoreServiceStub extends ICoreService.Stub {
        private WeakReference<CoreService> serviceRef;

        public CoreServiceStub(CoreService service) {
            serviceRef = new WeakReference<CoreService>(service);
        }

        @Override
        public void unregisterCallback3(ServiceCallback callback)
                throws RemoteException {
            getService().registerCallback2(callback);
        }

        @Override
        public void stopWork()
                throws RemoteException {
            getService().disconnectMqtt();
        }

        @Override
        public void registerCallback3(ServiceCallback callback)
                throws RemoteException {
            getService().unregisterCallback2(callback);
        }

        @Override
        public void removeItem(String message)
                throws RemoteException {
            getService().sendKickOut(message);
        }

        @Override
        public void setForeground(boolean iface)
                throws RemoteException {
            // The remote flag reaches setConnected and so the MQTT manager's disableConnect.
            getService().setConnected(iface);
        }

        @Override
        public void updateRecord(String ref, String updateValues, String fileId,
                                 String thumbFileId)
                throws RemoteException {
            // Arguments are passed by position, becoming enqueueDownload's ref, fileId,
            // thumbFileId and tag.
            getService().enqueueDownload(ref, updateValues, fileId, thumbFileId);
        }

        @Override
        public boolean enableService(boolean userLogout)
                throws RemoteException {
            // Runs the service's logout, passing the remote flag as userLogout.
            return getService().logout(userLogout);
        }

        @Override
        public void saveRecord(long intentId, String ref, String updateValues,
                               String filePaths, String ext, String filePath,
                               boolean requireSync)
                throws RemoteException {
            // Arguments map by position to enqueueTask's id, message, thumbUri, filePaths,
            // messageId, description and silent.
            getService().enqueueTask(intentId, ref, updateValues, filePaths, ext, filePath, requireSync);
        }

        @Override
        public void notifyEvent(String ref, String updateValues, String filePaths)
                throws RemoteException {
            getService().enqueueNotice(ref, updateValues, filePaths);
        }

        @Override
        public long resolveId(long downloadId)
                throws RemoteException {
            // Returns the message sender's task state for the given id.
            return getService().getTaskState(downloadId);
        }

        @Override
        public void setComponent(ComponentName cn)
                throws RemoteException {
            getService().onComponentChanged(cn);
        }

        @Override
        public int insertRecord(String account, String cipher,
                                String groupId, String type, String p, boolean checkPrimary, String c)
                throws RemoteException {
            return getService().checkAccount(account, cipher, groupId, type, p, checkPrimary, c);
        }

        protected CoreService getService() {
            return serviceRef.get();
        }
    }

    private class ConnectivityReceiver extends android.content.BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    }

    /**
     * 收到退出登录广播时停止待发送的任务
     */
    private class LogoutReceiver extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if ("cn.soldalix.school.action.MQTT_READY_TO_LOGOUT".equals(action)) {
                stopTasks();
            }
        }
    }
}
