/*
 * Keeps one Paho MQTT client connected for the signed-in user, reconnects it after network,
 * screen, connection-loss and timeout events, and routes incoming messages either to topic
 * handlers or to a per-user cache file. connect2 builds the client and options, registers the
 * network and screen receivers, starts the cache thread and runs doConnect. reConnect, the
 * ReconnectTimer and the 45 s watchdog repeat that connect; the shared autoConnect and connecting
 * flags and connectLock decide when they may. messageArrived handles sys/ topics, the interceptor
 * and kick-outs at once, and appends the rest to the cache file under publishLock before waking
 * CacheRestoreHandler. That handler reads the file back in batches, passes them to
 * MessageCacheStore and trims what it consumed.
 */
package cn.soldalix.groups.logic.transport.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CommonFuncManager;
import cn.soldalix.groups.logic.MessageCacheStore;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.ReconnectTimer;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.trtc_live.util.MqttMsgHandler;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ReservedUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ThreadPoolHelper;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT Manager.
 *
 */
public class MqttManager implements Handler.Callback, MqttCallback {

    /**
     * Log tag passed to every log call in this class.
     */
    private static final String MODULE = "MqttEvent";

    /**
     * The only message CacheRestoreHandler receives; its handleMessage ignores msg.what and reads
     * msg.obj as the user id whose cache file it should drain.
     */
    private static final int START_RESTORE_MESSAGE = 0;

    /**
     * Chunk size, in bytes, for copying one payload out of the cache file in readBatch, so each
     * read asks for at most 2048 bytes.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * readBatch keeps reading records until the sum of payload lengths exceeds this, so a batch
     * can pass it by up to one record: payloads of 8000 bytes give totals of 8000, 16000 and
     * 24000, and reading stops after three.
     */
    private static final int BATCH_SIZE = 20480;

    /**
     * Milliseconds passed to setTimeToWait in connect2, which bounds how long the client's
     * blocking calls wait.
     */
    private static final long TIME_TO_WAIT = 4000L;

    /**
     * Static and per thread: sendConnect stores the token of the connect it runs on the thread
     * that runs it, so getCurrentToken on any other thread sees null.
     */
    protected static final ThreadLocal<ConnectToken> currentToken = new ThreadLocal<ConnectToken>();

    /**
     * Two-thread pool from the constructor: one thread can be held for up to 45 s by
     * connectTimeoutTask while the other runs reconnects and deferred disconnects; destroy shuts
     * it down.
     */
    private ExecutorService executor;

    /**
     * Registered by registerNetworkReceiver for connectivity and Wi-Fi state broadcasts; turns
     * each into a status broadcast or a reconnect on the executor.
     */
    private class NetworkReceiver extends BroadcastReceiver {


        /**
         * Online with a connected client only refreshes the status broadcast; online with a
         * disconnected client starts a reconnect on the executor when autoConnect is set; offline
         * only broadcasts. With no client and the network online, nothing happens.
         */
        private void handleNetworkChange(boolean isOnline, final boolean causeByWifi) {
            if (isOnline) {
                if (mqttClient != null && mqttClient.isConnected()) {
                    sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
                } else if (mqttClient != null && !mqttClient.isConnected()) {
                    if (autoConnect.get()) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // On a Wi-Fi connect the task waits 200 ms and calls
                                // reConnect(false), skipping the online check; other changes reach
                                // here only after isNetworkOnline reported online, and
                                // reConnect(true) checks again.
                                if (causeByWifi) {
                                    SystemClock.sleep(200);
                                }
                                reConnect(!causeByWifi);
                            }
                        });
                    } else {
                        logInfo(MODULE, "AutoConnect disabled.");
                    }
                }
            } else {
                sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A partial wake lock keeps the CPU awake while the receiver runs; the finally
            // releases it on every path, including the early return for Wi-Fi. The reconnect task
            // itself runs on the executor after the release.
            PowerManager powerManager = (PowerManager) MqttManager.this.context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            boolean causeByWifi = false;
            try {
                logWarn(MODULE, "network state changed.");
                wakeLock.acquire();
                // Only a Wi-Fi broadcast whose networkInfo extra is CONNECTED takes this path; a
                // Wi-Fi broadcast in any other state falls through to the general online check,
                // where handleNetworkChange gets causeByWifi false.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    causeByWifi = true;
                    final Parcelable networkInfo = intent.getParcelableExtra("networkInfo");
                    if (networkInfo != null && ((android.net.NetworkInfo) networkInfo).getState() == NetworkInfo.State.CONNECTED) {
                        logInfo(MODULE, String.format("wifi connected. mMqttClient == null ? %s;" + "mMqttClient.isConnected() == %s; mAutoConnect == %s;", mqttClient != null, mqttClient != null && mqttClient.isConnected(), autoConnect));
                        handleNetworkChange(true, true);
                        return;
                    }
                }
                logInfo(MODULE, "network state changed.");

                final boolean isOnline = isNetworkOnline();
                logInfo(MODULE, "network state changed. isOnline:" + isOnline);
                logInfo(MODULE, String.format("network changed. isOnline == %s; mMqttClient == null ? %s; mMqttClient.isConnected() == %s; " + "mAutoConnect == %s;  causeByWifi == %s", isOnline, mqttClient != null, mqttClient != null && mqttClient.isConnected(), autoConnect, causeByWifi));
                handleNetworkChange(isOnline, false);
            } finally {
                wakeLock.release();
            }
        }
    }

    public interface ConnectCallback {

    }

    public interface PublishCallback {

    }

    /**
     * messageArrived calls this after the sys/ topics and before kick-out handling and caching,
     * always with retained false; true stops further processing, and an exception leaves
     * messageArrived through its finally.
     */
    public interface MessageInterceptor {

        /**
         * @return 如果该消息已经该拦截器处理就返回true并结束
         */
        boolean interceptMessage(MqttManager manager, String topicName, byte[] payload, int qos, boolean retained) throws Exception;
    }

    /**
     * True until the first sendConnect, which then replaces the ':first' user name in the current
     * options with the plain user name and clears this; nothing sets it back.
     */
    private boolean userNameSent = true;

    /**
     * Receiver for the ping action given to the constructor; each broadcast queues one heartbeat
     * through triggerPing.
     */
    public class PingSender extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            triggerPing();
        }
    }


    public MqttManager(Context context, ConnectCallback callback, MessageCacheStore cacheStore,
                       CoreService.ServiceCallbackInvoker kickListener) {
        this(context, callback, cacheStore, kickListener, "cn.soldalix.school.action.MQTT_PING");
    }

    /**
     * The ping receiver is registered here, so it stays registered until destroy unregisters it.
     * If the package lookup fails, appVersionCode stays 0, which only shows in the connect log. No
     * client exists yet; connect2 creates it.
     */
    public MqttManager(Context context, ConnectCallback callback, MessageCacheStore cacheStore,
                       CoreService.ServiceCallbackInvoker kickListener, String ping) {
        new ReentrantLock();
        this.context = context;

        try {
            appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pingSender = new PingSender();
        context.registerReceiver(pingSender, new IntentFilter(ping), null, null);
        this.cacheStore = cacheStore;
        jsonParser = new JsonParser();
        this.kickListener = kickListener;
        executor = ThreadPoolHelper.getInstance().newFixedThreadPool(2);
    }

    /**
     * Built anew by each connect2 call and holds that call's token id; sendConnect exposes it to
     * its thread through currentToken, and disableConnect logs only whether the id is set.
     */
    public class ConnectToken {

        private String tokenId;

        public String getTokenId() {
            return tokenId;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public void setUserId(String userId) {
        }
    }

    /**
     * sendBroadcastSync runs every matching local receiver before returning, so logout handling
     * has finished before handleKickOut goes on to clear user data.
     */
    private void sendLogoutBroadcast() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        Intent broadcastIntent = new Intent("cn.soldalix.school.action.MQTT_READY_TO_LOGOUT");
        localBroadcastManager.sendBroadcastSync(broadcastIntent);
    }

    private void sendBroadcast(String action) {
        Utility.sendBroadcast(context, new Intent(action));
    }

    /**
     * 连接成功
     *
     */
    private void doConnect() throws MqttException {
        // The watchdog is queued before the blocking connect so it covers the time sendConnect
        // waits; if sendConnect throws, the rest is skipped and the caller's failure path signals
        // the watchdog.
        executor.submit(connectTimeoutTask);
        sendConnect();
        final NetworkInfo networkInfo = getActiveNetwork();
        logInfo(MODULE, String.format("connected[%s]. %d,%s", userId != null ? userId : "", appVersionCode, describeNetwork(context, networkInfo)));
        // connecting is cleared before signalConnected so the woken watchdog sees the attempt as
        // finished and leaves the client alone.
        connecting.set(false);
        sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
        // 停止计时器
        stopReconnectTimer();
        signalConnected();
    }

    private void sendConnect() throws MqttException {
        logInfo(MODULE, "sendConnect");
        long start = System.currentTimeMillis();
        // currentToken is set on the calling thread before connecting, so getCurrentToken on that
        // thread returns this connect's token.
        currentToken.set(connectToken);
        MqttConnectOptions options = this.connectOptions;
        // Options are null after disconnectClient has run; then no connect is attempted.
        if (options == null) {
            logInfo(MODULE, "mMqttConnectOptions == null cancel connect()");
            return;
        }
        // Blocks until the broker answers, bounded by the 40 s connection timeout set in connect2.
        mqttClient.connect(options);
        // The session is clean, so every connect subscribes the user's topics again.
        String[] filters = this.topics;
        if (filters != null && filters.length > 0) {
            mqttClient.subscribe(filters);
        }
        // only the first connect carries the ":first" suffix in the user name
        if (userNameSent) {
            this.connectOptions.setUserName(userName);
            userNameSent = false;
        }
        logInfo(MODULE, "connected. cost time :" + (System.currentTimeMillis() - start));
    }

    /**
     * Returns null when no network is active; describeNetwork turns that into inactive.
     */
    private NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断是否有网络
     *
     * @return 如果有网络则返回true，否者返回false
     */
    private boolean isNetworkOnline() {
        // Requires an active network that is both available and connected; no active network gives
        // false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }


    /**
     * Runs on the MQTT-Cache thread that connect2 creates. Each START_RESTORE_MESSAGE carries a
     * user id and drains that user's cache file one batch per restoreFromFile call.
     */
    private class CacheRestoreHandler extends Handler {

        /**
         * Set once by stop and never cleared; connect2 and disconnectClient stop the handler
         * together with quitting its thread, and a new thread and handler are built next time.
         */
        private boolean stopped;

        public void stop() {
            stopped = true;
        }

        public CacheRestoreHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String userId = (String) msg.obj;
            try {
                // The loop ends when stopped, when the current user is no longer the message's
                // user, or when restoreFromFile returns false because the file is gone or yielded
                // nothing; any exception also ends it, leaving the file for the next restore
                // message.
                while (!stopped && StringUtils.isEqual(userId, MqttManager.this.userId)) {
                    if (!restoreFromFile(userId)) {
                        break;
                    }
                }
            } catch (Exception e) {
                logError(MODULE, "restoreFromFile error.", e);
            }
        }
    }


    /**
     * disableConnect(true) clears autoConnect and the timer at once and disconnects on the
     * executor, so user data is cleared without waiting for the broker.
     */
    private void clearUserData() {
        // 1. stop connection timer
        disableConnect(true);
        // 2. clear user data
        UserManager.clearUser(context);
        Utility.clearUserCache(context);
        ReservedUtils.setEnabled(context, false);
    }

    /**
     * Static runnable holding the manager so submitReconnect can queue reconnectIfNeeded on the
     * executor.
     */
    private static class ReconnectTask implements Runnable {

        private MqttManager manager;

        public ReconnectTask(MqttManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.reconnectIfNeeded();
        }
    }

    /**
     * Removes any queued heartbeat before sending a new one, so a burst of ping broadcasts
     * collapses into one pending heartbeat. Does nothing before connect2 has created a client or
     * while pingHandler is null.
     */
    private void triggerPing() {
        if (mqttClient == null) {
            return;
        }

        Handler handler = pingHandler;
        if (handler != null) {
            handler.removeMessages(HEARTBEAT_MESSAGE);
            pingHandler.sendEmptyMessage(HEARTBEAT_MESSAGE);
        }
    }

    /**
     * Shares the value 0 with START_RESTORE_MESSAGE; the two go to different handlers, so they do
     * not collide.
     */
    private static final int HEARTBEAT_MESSAGE = 0;

    private void registerNetworkReceiver() {
        // connReceiver stays set until destroy, so repeated connect2 calls keep the one receiver
        // instead of registering another.
        if (connReceiver != null) {
            return;
        }
        logInfo(MODULE, "registerConnReceiver");
        connReceiver = new NetworkReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(connReceiver, filter, null, null);
    }

    private void registerScreenReceiver() {
        // Same once-only guard as the network receiver; cleared by destroy.
        if (screenReceiver != null) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenReceiver();
        context.registerReceiver(screenReceiver, filter, null, null);
    }

    /**
     * On screen-on or unlock, restarts the reconnect timer with interval 30 whenever the network
     * is online and the client is not connected; the foreground check picks between two branches
     * that act the same. scheduleReconnect also sets autoConnect, so this re-enables reconnecting
     * even after stopAutoConnect.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent intent) {
            boolean appRunningForeground = Utility.isAppInForeground(MGApp.getInstance().getApplicationContext());
            logInfo(MODULE, "ScreenOnReceiver" + intent.getAction());
            logInfo(MODULE, "appRunningForeground+" + appRunningForeground + "; isConnected()" + isClientConnected() + ";isOnline()" + isNetworkOnline());
            if (appRunningForeground && !isClientConnected() && isNetworkOnline()) {
                // when screen on ,if app is foreground and mqtt is disConnected ,we will reconnect mqtt 30s
                stopReconnectTimer();
                ReconnectTimer.interval = 30;
                scheduleReconnect(false);
            } else {
                if (isNetworkOnline() && !isClientConnected()) {
                    //if app is not foreground and mqtt is disConnected ,we will reconnect mqtt 30s
                    stopReconnectTimer();
                    ReconnectTimer.interval = 30;
                    scheduleReconnect(false);
                }
            }
        }
    }

    /**
     * Created by connect2 and reused across connects; disconnectClient sets it to null, after
     * which reConnect, triggerPing and publish return early until connect2 runs again.
     */
    private MqttClient mqttClient;

    private ConnectToken connectToken;

    /**
     * Returns true only when doConnect finishes without an MqttException. It stops the timer
     * first, then returns false without trying when there is no client, when a connect is running
     * or the client is connected, or when isCheckNetWork is set and the network is down. On
     * MqttException handleConnectFailure restarts the timer; connecting is cleared in finally on
     * every path.
     */
    private boolean reConnect(boolean isCheckNetWork) {
        logInfo(MODULE, "into reConnect");
        stopReconnectTimer();
        if (mqttClient == null) {
            logInfo(MODULE, "MqttClient is not initialized.");
            logInfo(MODULE, "MqttClient is not initialized.");
            return false;
        }

        if (connecting.get() || mqttClient.isConnected()) {
            logInfo(MODULE, "reConnect returned. Cause it's connecting or connected.");
            logInfo(MODULE, "reConnect returned. Cause it's connecting or connected.");
            return false;
        }

        if (isCheckNetWork && !isNetworkOnline()) {
            logInfo(MODULE, "reConnect returned. Cause network is unavailable.");
            logInfo(MODULE, "reConnect returned. Cause it's connecting or connected.");
            return false;
        }

        logInfo(MODULE, "reConnect");
        logInfo(MODULE, "reConnect");
        // connecting is set before the broadcast so a receiver that queries getConnectStatus while
        // online sees 1.
        connecting.set(true);
        try {
            sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
            // connectLock is reentrant, so reconnectIfNeeded can call this while already holding
            // it. The watchdog waits on watchLock, so holding this lock does not hold it back.
            connectLock.lock();
            doConnect();
            return true;
        } catch (MqttException e) {
            logError(MODULE, "ReConnect error.", e);
            handleConnectFailure(true, e);
            return false;
        } finally {
            connecting.set(false);
            logInfo(MODULE, "reConnect return.");
            connectLock.unlock();
        }
    }

    /**
     * Clears connecting and signals the watchdog so it wakes without waiting 45 s and, finding no
     * attempt running, does nothing. Then, unless the client is gone, it restarts the timer; when
     * offline scheduleReconnect(true) does not start it, but autoConnect is left set, so the
     * network receiver reconnects once the network returns.
     */
    private void handleConnectFailure(boolean isRetry, Exception e) {
        logError(MODULE, String.format("%s error. network:%s", isRetry ? "ReConnect" : "Connect", describeCurrentNetwork(context)), e);
        connecting.set(false);
        signalConnected();
        sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
        if (mqttClient == null) {
            logInfo(MODULE, "ConnectException mMqttClient is null");
            return;
        }
        scheduleReconnect(true);
    }

    private ReconnectTimer reconnectTimer;

    private void scheduleReconnect(boolean isCheckNetWork) {
        // autoConnect is set before the network check, so even the early return leaves
        // reconnecting enabled. One ReconnectTimer is created lazily and reused, and cancelling
        // before start keeps only one pending run. The interval comes from the static
        // ReconnectTimer.interval, which callers set first.
        autoConnect.set(true);
        logInfo(MODULE, "Start scheduleReConnect setting");
        if (!isNetworkOnline() && isCheckNetWork) {
            logInfo(MODULE, "scheduleReConnect isOnline:" + isNetworkOnline() + " isCheckNetWork:" + isCheckNetWork);
            return;
        }
        if (reconnectTimer == null) {
            reconnectTimer = new ReconnectTimer(context, this);
        } else {
            reconnectTimer.cancel();
        }
        reconnectTimer.start();
    }

    private void stopReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
    }

    private MessageInterceptor interceptor;

    private HandlerThread handlerThread;
    private Handler pingHandler;

    /**
     * Created together by connect2 and torn down together by connect2 on a user change or by
     * disconnectClient with clear set.
     */
    private CacheRestoreHandler cacheHandler;
    private HandlerThread cacheThread;

    private Context context;

    private NetworkReceiver connReceiver;
    private ScreenReceiver screenReceiver;
    private PingSender pingSender;

    /**
     * Created lazily by publish and cleared by connect2 and disconnectClient.
     */
    private SparseArray<PublishRecord> pendingMessages;

    /**
     * Whether callbacks may reconnect on their own: set by connect2, scheduleReconnect and the
     * watchdog, cleared by stopAutoConnect and disableConnect. Network changes, connectionLost and
     * reconnectIfNeeded all check it.
     */
    private AtomicBoolean autoConnect = new AtomicBoolean(false);

    /**
     * True while a connect attempt runs: reConnect and reconnectIfNeeded refuse to start another,
     * the watchdog treats it as a stuck connect after 45 s, and getConnectStatus reports 1 for it.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    private MessageCacheStore cacheStore;
    private JsonParser jsonParser;

    private CoreService.ServiceCallbackInvoker kickListener;

    /**
     * Set from the userName argument of connect2; it names the cache file and tells
     * CacheRestoreHandler whether its user is still current. disconnectClient with clear sets it
     * to null.
     */
    private String userId;
    private String userName;

    /**
     * A fresh object used only as a monitor, static so every instance shares it: the append in
     * messageArrived and the batch read and trim in restoreFromFile all hold it, so a record is
     * never read or cut while being written.
     */
    protected static final Object publishLock = UUID.randomUUID();
    /**
     * Rebuilt by each connect2 and reused by later reconnects; set to null by disconnectClient,
     * after which sendConnect skips connecting.
     */
    private MqttConnectOptions connectOptions;

    /** Topic filters subscribed on each connect; none unless set. */
    private String[] topics;

    private int statusCode = 0;

    /**
     * Serializes reconnectIfNeeded and reConnect; being reentrant, the hold taken by
     * reconnectIfNeeded lets its nested reConnect lock again.
     */
    private ReentrantLock connectLock = new ReentrantLock();

    /**
     * Guards only connectedCondition, on which the watchdog waits and signalConnected signals.
     */
    private ReentrantLock watchLock = new ReentrantLock();

    private Condition connectedCondition = watchLock.newCondition();

    @NonNull
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            try {
                watchLock.lock();
                connectedCondition.await(45000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            } finally {
                watchLock.unlock();
            }
            if (isConnecting()) {
                // The client and options are kept so the scheduled reconnect can use them.
                final MqttClient client = mqttClient;
                final MqttConnectOptions options = connectOptions;
                // With clear false, disconnectClient keeps userId and the cache thread but sets
                // the client and options to null, which is why both are put back right after.
                disconnectClient(client, false);
                mqttClient = client;
                connectOptions = options;
                autoConnect.set(true);
                connecting.set(false);
                stopReconnectTimer();
                scheduleReconnect(true);
                logInfo(MODULE, "after 45s mqtt is still  connecting ,we plan to reconnect it");
            }
        }
    };


    private int appVersionCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isClientConnected() {
        // The field is read once into a local so a concurrent disconnectClient setting it to null
        // cannot cause a null dereference between the check and the call.
        MqttClient client = this.mqttClient;
        return client != null && client.isConnected();
    }

    public boolean isConnecting() {
        return connecting.get();
    }

    /**
     * @return 2 if connected, 1 if connecting, 0 otherwise
     */
    public int getConnectStatus() {
        MqttClient client = this.mqttClient;
        logInfo(MODULE, "getConnectStatus " + isNetworkOnline() + "," + (client != null && client.isConnected()) + "," + connecting.get());
        // Offline gives 0 even if the client still reports connected; online, a connected client
        // gives 2 before connecting is looked at.
        if (isNetworkOnline()) {
            if (client != null && client.isConnected()) {
                return 2;
            }
            if (connecting.get()) {
                return 1;
            }
        }
        return 0;
    }

    public void reconnectIfNeeded() {
        // The conditions are checked under connectLock and only then does reConnect(true) run,
        // which checks them again; holding the lock means two queued ReconnectTasks cannot both
        // pass the checks at once.
        connectLock.lock();
        try {
            MqttClient client = this.mqttClient;
            if (null != client) {
                logInfo(MODULE, "call reConnect mqttClient isConnected：" + client.isConnected() + " mAutoConnect:" + autoConnect.get() + " mConnecting:" + connecting.get());
            }
            if (client != null && !client.isConnected() && autoConnect.get() && !connecting.get()) {
                reConnect(true);
            }
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * Queues reconnectIfNeeded on the executor, so the caller returns without waiting for the
     * broker.
     */
    public void submitReconnect() {
        executor.execute(new ReconnectTask(this));
    }

    /**
     * Unregisters the receivers that were registered, then disconnects synchronously before
     * shutting down the executor, because after shutdown the executor no longer accepts the task
     * an async disconnect would need.
     */
    public void destroy() {
        if (pingSender != null) {
            context.unregisterReceiver(pingSender);
        }
        if (connReceiver != null) {
            context.unregisterReceiver(connReceiver);
            connReceiver = null;
        }
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        disableConnect(false);
        executor.shutdown();

    }

    public void logDebug(String tag, String content) {
        FileLogger.warn(tag, content);
    }

    public void logInfo(String tag, String content) {
        FileLogger.debug(tag, content);
    }

    public void logWarn(String tag, String content) {
        FileLogger.error(tag, content);
    }

    public void logError(String tag, String content, Throwable throwable) {
        FileLogger.errorWithThrowable(tag, content, throwable);
    }

    /**
     * Used by connect2 when the connect failed with an EOFException cause. With autoConnect set,
     * it calls doConnect once more at once and returns 100 on success; a second failure goes to
     * handleConnectFailure, which restarts the timer, and returns -3. With autoConnect off it
     * returns -3 without retrying.
     */
    private synchronized int handleConnectError(MqttException e) {
        logError(MODULE, String.format("Connect error cause connection lost. Retry by autoConnect: %s", autoConnect.get()), e);
        logInfo(MODULE, String.format("Connect error cause connection lost. Retry by autoConnect: %s", autoConnect.get()));
        if (autoConnect.get()) {
            try {
                doConnect();
                return 100;
            } catch (MqttException e1) {
                e1.getMessage();
                FileLogger.errorWithThrowable(MODULE, "Connect error.", e1);
                handleConnectFailure(false, e1);
                return -3;
            } catch (RuntimeException e1) {
                FileLogger.errorWithThrowable(MODULE, "Connect error.", e1);
                handleConnectFailure(false, e1);
                return -3;
            }
        }
        return -3;
    }

    /**
     * Handler.Callback for heartbeat messages: a heartbeat is reported as handled and nothing else
     * happens; any other what returns false, so the handler's own handleMessage runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return msg.what == HEARTBEAT_MESSAGE;
    }

    /**
     * Returns 100 on connect, -1 when the client cannot be created, -2 when offline, and -3 on
     * failure; after -2 autoConnect is still set, so the network receiver connects later.
     * Synchronized, and blocks the caller for the whole connect.
     */
    public synchronized int connect2(String serverUrl, String clientId, String userId,
                                     String tokenId, String userName) {
        logInfo(MODULE, " start connect");
        logInfo(MODULE, String.format(" start connect[%s]", serverUrl));

        // A different user stops the old restore loop and quits its thread, so the new user's
        // cache thread is built further down.
        if (!StringUtils.isEqual(userName, this.userId)) {
            if (cacheHandler != null) {
                cacheHandler.stop();
            }
            if (cacheThread != null) {
                cacheThread.quit();
                cacheThread = null;
            }
        }

        if (pendingMessages != null) {
            pendingMessages.clear();
        }

        this.userId = userName;
        connectToken = new ConnectToken();
        connectToken.setUserId(userId);
        connectToken.setTokenId(tokenId);

        registerNetworkReceiver();
        registerScreenReceiver();

        int result = -3;
        logInfo(MODULE, "connect user" + userName);

        try {
            // An existing client is kept, so a changed serverUrl or clientId takes effect only
            // after disconnectClient has set the client to null.
            if (this.mqttClient == null) {
                this.mqttClient = new TimedMqttClient(serverUrl, clientId, new MemoryPersistence());
                this.mqttClient.setTimeToWait(TIME_TO_WAIT);
                logInfo(MODULE, "createMqttClient success. " + this.mqttClient.toString());
            }
            // A clean session makes the broker forget subscriptions between connects, which is why
            // sendConnect subscribes the topics again. The user name carries the :first suffix,
            // e.g. alice:first; sendConnect replaces it with the plain name after the manager's
            // first connect. The 40 keep-alive and connection timeout values are in seconds.
            connectOptions = new MqttConnectOptions();
            connectOptions.setCleanSession(true);
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
            this.userName = userName;
            connectOptions.setUserName(this.userName + ":first");
            connectOptions.setPassword(tokenId.toCharArray());
            connectOptions.setConnectionTimeout(40);
            connectOptions.setKeepAliveInterval(40);
            this.mqttClient.setCallback(this);
        } catch (MqttException e) {
            e.printStackTrace();
            logError(MODULE, "createMqttClient error.", e);
            logError(MODULE, "createMqttClient error.", e);
            this.mqttClient = null;
            return -1;
        }

        // The restore is posted before the network check, so cached messages are handled even when
        // the call then returns -2.
        if (this.cacheThread == null) {
            this.cacheThread = new HandlerThread("MQTT-Cache");
            this.cacheThread.start();
            this.cacheHandler = new CacheRestoreHandler(cacheThread.getLooper());
        }

        this.cacheHandler.removeMessages(START_RESTORE_MESSAGE);
        this.cacheHandler.obtainMessage(START_RESTORE_MESSAGE, this.userId).sendToTarget();

        autoConnect.set(true);

        if (!isNetworkOnline()) {
            logInfo(MODULE, "connect returned. Cause network is unavailable.");
            logInfo(MODULE, "connect returned. Cause network is unavailable.");
            sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
            return -2;
        }

        // connecting is set before the broadcast so the status reads 1 during the connect; the
        // finally clears it on every path, including the return from the EOF retry.
        connecting.set(true);
        sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
        try {
            doConnect();
            result = 100;
        } catch (MqttException e) {
            Throwable cause = e.getCause();
            // An EOFException cause goes to handleConnectError, which retries at once instead of
            // waiting for the timer.
            if (cause instanceof EOFException) {
                return handleConnectError(e);
            }
            FileLogger.errorWithThrowable(MODULE, "Connect error.", e);
            FileLogger.errorWithThrowable(MODULE, "Connect error.", e);
            handleConnectFailure(false, e);
            result = -3;
        } catch (RuntimeException e) {
            FileLogger.errorWithThrowable(MODULE, "Connect error.", e);
            FileLogger.errorWithThrowable(MODULE, "Connect error.", e);
            handleConnectFailure(false, e);
            result = -3;
        } finally {
            connecting.set(false);
            logInfo(MODULE, "connect return.");
            logInfo(MODULE, "connect return.");
        }
        return result;
    }

    /**
     * Sets the topic filters that every later connect subscribes (the session is clean, so the
     * broker keeps no subscription across connects).
     */
    public void setTopics(String... topics) {
        this.topics = topics;
    }

    /**
     * Stops the timer and clears autoConnect without disconnecting; a later scheduleReconnect,
     * from the screen receiver or a failure, sets autoConnect again.
     */
    public void stopAutoConnect() {
        stopReconnectTimer();
        autoConnect.set(false);
    }

    /**
     * Acts only on Android N and newer; older versions leave the timer alone. Without a network
     * check the interval is 240 whether or not the app is in the foreground; with one it is 30.
     * connectionLost passes false when offline, so it ends with 240, and scheduleReconnect(false)
     * starts the timer without checking the network.
     */
    private void updateReconnectInterval(boolean isCheckNetWork) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean appRunningForeground = Utility.isAppInForeground(MGApp.getInstance().getApplicationContext());
            if (appRunningForeground && !isCheckNetWork) {
                ReconnectTimer.interval = 240;
            } else if (!appRunningForeground && !isCheckNetWork) {
                ReconnectTimer.interval = 240;
            } else {
                ReconnectTimer.interval = 30;
            }
            logInfo(MODULE, "appRunningForeground = " + appRunningForeground + ";  reconnect time " + ReconnectTimer.interval);
            stopReconnectTimer();
            scheduleReconnect(false);
        }
    }

    /**
     * autoConnect is cleared and the timer stopped before disconnecting, so a connectionLost or
     * network change that follows does not reconnect. The async form captures the client now and
     * disconnects it on the executor; both forms pass clear true, so the restore thread stops and
     * userId is dropped.
     */
    public void disableConnect(boolean isAsync) {
        logInfo(MODULE, "disableConnect");
        ConnectToken token = getCurrentToken();
        if (token != null) {
            logInfo(MODULE, "tokenId+" + (token.getTokenId() != null ? "***" : "null"));
        }
        autoConnect.set(false);
        stopReconnectTimer();
        if (isAsync) {
            final MqttClient client = mqttClient;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    disconnectClient(client, true);
                }
            });
        } else {
            disconnectClient(mqttClient, true);
        }
    }

    /**
     * Does nothing for a null client. The finally runs whether disconnect succeeds or throws, so
     * the fields are reset either way. clear also ends the cache restore and forgets the user;
     * without it only the client and options are dropped, which the watchdog relies on.
     */
    private void disconnectClient(MqttClient client, boolean clear) {
        if (client != null) {
            logInfo(MODULE, "disConnect");
            try {
                client.disconnect();
            } catch (MqttException e) {
                logInfo(MODULE, "mqttclient == null:" + (mqttClient == null));
                logError(MODULE, "disConnect error.", e);
                logWarn(MODULE, "connection still alive ?" + isClientConnected());
            } finally {
                logInfo(MODULE, "disConnect return.");
                if (clear) {
                    if (cacheHandler != null) {
                        cacheHandler.stop();
                    }
                    if (cacheThread != null) {
                        cacheThread.quit();
                        cacheThread = null;
                    }
                    if (pendingMessages != null) {
                        pendingMessages.clear();
                    }
                    userId = null;
                }
                mqttClient = null;
                connectOptions = null;
            }
        }
    }

    /**
     * Called by the Paho client when the connection drops. Offline, it leaves reconnecting to the
     * timer (interval 240 on Android N and newer) and to the network receiver; online with
     * autoConnect, it reconnects at once on this callback thread, under a wake lock released in
     * finally.
     */
    @Override
    public void connectionLost(Throwable cause) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wakeLock.acquire();
        try {
            logInfo(MODULE, "Mqtt connection lost.");

            final NetworkInfo networkInfo = getActiveNetwork();
            final boolean online = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
            logDebug(MODULE, String.format("connectionLost. network:%s", describeNetwork(context, networkInfo)));
            if (!online) {
                updateReconnectInterval(online);
                sendBroadcast("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
            } else {
                if (autoConnect.get()) {
                    reConnect(true);
                } else {
                    logInfo(MODULE, "AutoConnect disabled.");
                }
            }
        } finally {
            wakeLock.release();
        }
    }

    /**
     * One record read back from the cache file: its topic, the parsed JSON (null when parsing
     * failed) and, as length, the record's full size in the file rather than just its payload.
     */
    public static class CacheEntry {
        private String topic;

        private int length;

        private JsonElement element;

        public CacheEntry(String topic, byte[] payload, int length) {
            this.topic = topic;
            this.length = length;
        }

        public int getLength() {
            return length;
        }

        public JsonElement getElement() {
            return element;
        }

        public String getTopic() {
            return topic;
        }

        public void setElement(JsonElement element) {
            this.element = element;
        }
    }

    /**
     * Wraps the entries of one readBatch call; entries stays null until the first record is read.
     */
    public static class CacheBatch {
        private ArrayList<CacheEntry> entries;

        public ArrayList<CacheEntry> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<CacheEntry> entries) {
            this.entries = entries;
        }
    }

    /**
     * Reads records in the layout saveToFile writes, from the current stream position, until the
     * payload total passes BATCH_SIZE or the file ends. Returns null when no record is left. An
     * IOException part way, such as the file ending inside a record, returns the records completed
     * so far. from and to only appear in the log.
     */
    private CacheBatch readBatch(DataInputStream is, int from, int to, String userName) {
        CacheBatch cacheBatch = null;
        byte[] buffer = null;
        try {
            ArrayList<CacheEntry> cacheEntryList = null;
            int batchLength = 0;
            do {
                int topicNameLength;
                try {
                    topicNameLength = is.readInt();
                } catch (EOFException e) {
                    logInfo(MODULE, "restoreFromInputStream empty data");
                    break;
                }

                String topicName = is.readUTF();
                int payloadLength = is.readInt();

                logInfo(MODULE, "restoreFromInputStream skip: " + from + "-" + to + ", topicNameLength: " + topicNameLength + ", topicName: " + topicName + ", payloadLength: " + payloadLength);

                int count = payloadLength;
                ByteArrayOutputStream payloadOutputStream = new ByteArrayOutputStream(payloadLength);
                if (buffer == null) {
                    buffer = new byte[BUFFER_SIZE];
                }
                // Copies the payload in chunks of at most BUFFER_SIZE; a file that ends early
                // stops the loop and keeps the bytes read so far.
                while (count >= 1) {
                    int available;
                    if (count > BUFFER_SIZE) {
                        available = BUFFER_SIZE;
                    } else {
                        available = count;
                    }
                    int bytes = is.read(buffer, 0, available);
                    if (bytes == -1) {
                        break;
                    }
                    payloadOutputStream.write(buffer, 0, bytes);
                    count = count - bytes;
                }
                byte[] payload = payloadOutputStream.toByteArray();
                IoUtils.closeQuietly(payloadOutputStream);

                InputStreamReader isr = null;
                JsonElement element = null;
                try {
                    // A payload that is not valid JSON is logged and kept with a null element, so
                    // the record is still consumed.
                    isr = new InputStreamReader(new ByteArrayInputStream(payload));
                    element = jsonParser.parse(isr);
                } catch (Exception e) {
                    FileLogger.errorWithThrowable(MODULE, "restoreFromInputStream parse error", e);
                } finally {
                    IoUtils.closeQuietly(isr);
                }

                // Record size on disk: 4 for the topic-length int, 2 for the writeUTF length
                // prefix, the topic bytes, 4 for the payload-length int, then the payload. For
                // topic a/b and a 10-byte payload: 6 + 3 + 4 + 10 = 23.
                final int step = 6 + topicNameLength + 4 + payloadLength;
                batchLength += payloadLength;
                from += step;

                if (cacheBatch == null) {
                    cacheBatch = new CacheBatch();
                }

                if (cacheEntryList == null) {
                    cacheEntryList = new ArrayList<CacheEntry>();
                    cacheBatch.setEntries(cacheEntryList);
                }

                CacheEntry cacheEntry = new CacheEntry(topicName, payload, step);
                cacheEntry.setElement(element);
                cacheEntryList.add(cacheEntry);
            } while (batchLength <= BATCH_SIZE);
        } catch (IOException e) {
            FileLogger.errorWithThrowable(MODULE, String.format("restoreFromInputStream IOException. userId:%s", userName), e);
        }
        return cacheBatch;
    }

    /**
     * Handles one batch per call and returns true to ask the caller for another. The batch is read
     * under publishLock, handled by MessageCacheStore without the lock so messageArrived can
     * append meanwhile, and the consumed bytes are then trimmed under the lock again.
     */
    private boolean restoreFromFile(String userId) throws Exception {
        String fileName = null;
        FileInputStream fis = null;
        // Starts at Long.MAX_VALUE so that if an IOException hits before the read completes,
        // dropConsumed finds no remainder and deletes the file.
        long consumed = Long.MAX_VALUE;
        try {
            long start = SystemClock.uptimeMillis();
            fileName = MqttManager.getCacheFileName(userId);
            fis = context.openFileInput(fileName);
            DataInputStream is = new DataInputStream(fis);
            CacheBatch cacheBatch;
            // Read under publishLock so a record being appended is never seen half written.
            synchronized (publishLock) {
                cacheBatch = readBatch(is, 0, 0, userId);
                // With a batch, consumed is the channel position, which counts exactly the bytes
                // readBatch took since DataInputStream adds no buffer; with no batch it is the
                // whole file size, so the file gets deleted.
                consumed = cacheBatch != null ? fis.getChannel().position() : fis.getChannel().size();
            }
            if (cacheBatch == null) {
                return false;
            }
            ArrayList<CacheEntry> cacheEntryList = cacheBatch.getEntries();
            if (cacheEntryList == null || cacheEntryList.isEmpty()) {
                return false;
            }

            // The stream is closed before the slow handling; the finally closes it again, and
            // closing a FileInputStream twice has no effect.
            IoUtils.closeQuietly(fis);
            long handleStart = SystemClock.uptimeMillis();
            cacheStore.handleCachedMessages(cacheEntryList, userId);
            int batchLength = 0;
            for (CacheEntry cacheEntry : cacheEntryList) {
                batchLength += cacheEntry.getLength();
            }

            String topicNames = null;
            // Builds the topic list for the log: a single topic as is, several joined with ';'
            // such as a;b;c, with the trailing separator removed.
            if (cacheEntryList.size() == 1) {
                topicNames = cacheEntryList.get(0).getTopic();
            } else {
                StringBuilder sb = new StringBuilder();
                for (CacheEntry cacheEntry : cacheEntryList) {
                    sb.append(cacheEntry.getTopic());
                    sb.append(';');
                }
                sb.deleteCharAt(sb.length() - 1);
                topicNames = sb.toString();
            }

            FileLogger.debug(MODULE, String.format("restoreFromFile toIndex: %d, cost %dms, handle cost: %dms, topics:%s", batchLength, SystemClock.uptimeMillis() - start, SystemClock.uptimeMillis() - handleStart, topicNames));
        } catch (FileNotFoundException fe) {
            return false;
        } catch (IOException e) {
            FileLogger.errorWithThrowable(MODULE, String.format("restoreFromFile IOException. userId:%s", userId), e);
            return false;
        } finally {
            IoUtils.closeQuietly(fis);
            // Only the bytes read by this attempt are dropped; records after them, including ones
            // appended meanwhile, stay for the next call. Once nothing is left the file is
            // deleted, so the next call hits FileNotFoundException and returns false, which ends
            // the restore loop.
            if (new File(context.getFilesDir(), fileName).exists()) {
                synchronized (publishLock) {
                    dropConsumed(fileName, consumed);
                }
            }
        }
        return true;
    }

    /**
     * Drops the first consumed bytes of a cache file and keeps the rest. The file is deleted when
     * nothing is left or the rest cannot be copied. Callers hold publishLock.
     */
    private void dropConsumed(String fileName, long consumed) {
        // Example: a 100-byte file with 60 consumed keeps 40 bytes, reads them from offset 60 and
        // rewrites the file with only those; MODE_PRIVATE opens it without append, so the old
        // content is replaced. On an IOException the file is deleted, and the remaining records go
        // with it.
        long remaining = new File(context.getFilesDir(), fileName).length() - consumed;
        if (remaining <= 0) {
            context.deleteFile(fileName);
            return;
        }
        byte[] rest = new byte[(int) remaining];
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.openFileInput(fileName);
            in.getChannel().position(consumed);
            new DataInputStream(in).readFully(rest);
            IoUtils.closeQuietly(in);
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(rest);
        } catch (IOException e) {
            FileLogger.errorWithThrowable(MODULE, "restoreFromFile trim error", e);
            context.deleteFile(fileName);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Appends one record to the current user's cache file: an int with the topic's UTF-8 byte
     * length, the topic via writeUTF, an int with the payload length, then the payload. Returns
     * false only on IOException. The caller holds publishLock so restoreFromFile never reads a
     * half-written record.
     */
    private boolean saveToFile(String topicName, byte[] payload) {
        boolean success = true;
        String fileName = null;
        FileOutputStream fos = null;
        try {
            long start = SystemClock.uptimeMillis();
            fileName = MqttManager.getCacheFileName(userId);
            File file = new File(context.getFilesDir(), fileName);
            long oldLength = file.exists() ? file.length() : 0;
            fos = context.openFileOutput(fileName, Context.MODE_APPEND);
            DataOutputStream os = new DataOutputStream(fos);
            byte[] topicNameBytes = topicName.getBytes("UTF-8");
            os.writeInt(topicNameBytes.length);
            os.writeUTF(topicName);
            os.writeInt(payload.length);
            os.write(payload, 0, payload.length);
            os.flush();
            FileLogger.debug(MODULE, String.format("saveToFile cost %dms, old:%d, topic:%s, len:%d", SystemClock.uptimeMillis() - start, oldLength, topicName, payload.length));
        } catch (IOException e) {
            success = false;
            FileLogger.errorWithThrowable(MODULE, String.format("saveToFile IOException. topic:%s", topicName), e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return success;
    }

    /**
     * Acts only when userId matches the signed-in user in UserInfo, so a kick-out for a stale user
     * is ignored. Logout is broadcast first, then the connection and user data are cleared, then
     * the payload's content text is saved, shown and passed to kickListener; a payload that does
     * not parse gives null text, which is saved as empty.
     */
    private void handleKickOut(byte[] payload) {
        if (!StringUtils.isEqual(userId, UserInfo.getInstance().getUserId())) {
            logInfo(MODULE, "onKickOut received but current userId invalid.");
            return;
        }
        logInfo(MODULE, "onKickOut");
        sendLogoutBroadcast();
        clearUserData();
        cn.soldalix.groups.logic.transport.data.Message message = null;
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(new ByteArrayInputStream(payload));
            message = JsonUtils.getGson().fromJson(isr, cn.soldalix.groups.logic.transport.data.Message.class);
        } catch (Exception e) {
            logError(MODULE, "onKickOut fromJson error", e);
        } finally {
            IoUtils.closeQuietly(isr);
        }
        String text = message != null ? message.getContent() : null;
        AppPreferences.saveKickOutMessage(context, StringUtils.emptyIfNull(text));

        NotificationHelper.getInstance(context).showKickOutNotification(text);
        kickListener.sendKickOut(text);
        logInfo(MODULE, "onKickOut finished");
    }

    /**
     * One cache file per name in app-private storage, e.g. push_alice_cache; a null name gives
     * push_null_cache.
     */
    public static String getCacheFileName(String name) {
        return String.format("push_%s_cache", name);
    }

    /**
     * Wakes the watchdog if it is waiting; Condition requires watchLock to be held around signal.
     * A signal with no waiter is not remembered.
     */
    private void signalConnected() {
        watchLock.lock();
        connectedCondition.signal();
        watchLock.unlock();
    }

    /**
     * Called by the Paho client for each message. Topics are checked in order: sys/log,
     * sys/clientinfo, sys/query, sys/painter and sys/streaming are handled and return, then the
     * interceptor runs, then any topic containing putoffline is a kick-out; everything else with a
     * payload goes to the cache file.
     */
    @Override
    public void messageArrived(String topicName, MqttMessage message) throws Exception {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wakeLock.acquire();
        try {
            byte[] payload = message.getPayload();
            int qos = message.getQos();
            logInfo(MODULE, String.format("Mqtt Message arrived(Topic:%s, Qos:%d, Message:%s)", topicName, qos, "" + (payload != null ? new String(payload) : "")));

            if (StringUtils.isEmpty(topicName)) {
                logDebug(MODULE, "topicName is empty.");
                return;
            }
            FileLogger.info(MODULE, String.format("msgArrived topic:%s", topicName));

            if (topicName.startsWith("sys/log")) {
                int versionType = 0;
                // sys/log/1 asks for version type 1; any other sys/log topic asks for 0.
                if (topicName.startsWith("sys/log/1")) {
                    versionType= 1;
                }

                new CommonFuncManager(context).uploadLogFile(versionType);
                return;
            }

            if (topicName.startsWith("sys/clientinfo")) {
                new CommonFuncManager(context).uploadClientInfo();
                return;
            }

            // sys/query messages are dropped.
            if (topicName.startsWith("sys/query")) {
                return;
            }

            if (topicName.startsWith("sys/painter")) {
                PainterManager.getInstance(context).processMessage(topicName, payload, userId);
                return;
            }

            if(topicName.startsWith("sys/streaming")){
                // Empty payloads are skipped, and when getInstance returns no handler the message
                // is dropped.
                if (payload != null && payload.length >= 1) {
                    String msg = new String(payload);
                    MqttMsgHandler msgHandler= MqttMsgHandler.getInstance(null, null);
                    if(msgHandler != null){
                        msgHandler.enqueueMessage(msg);
                    }
                }
               return;
            }

            if (interceptor != null) {
                if (interceptor.interceptMessage(this, topicName, payload, qos, false)) {
                    return;
                }
            }

            if (topicName.contains("putoffline")) {
                handleKickOut(payload);
                return;
            }

            // Only non-empty payloads are cached, but the restore is posted either way; removing
            // the queued message first keeps at most one restore pending.
            if (payload != null && payload.length > 0) {
                synchronized (publishLock) {
                    saveToFile(topicName, payload);
                }
            }
            cacheHandler.removeMessages(START_RESTORE_MESSAGE);
            cacheHandler.obtainMessage(START_RESTORE_MESSAGE, this.userId).sendToTarget();

        } finally {
            wakeLock.release();
        }
    }

    /**
     * Publishes at QoS 1, not retained.
     */
    public boolean publish(String topicName, byte[] payload, String desc, Object relateData, PublishCallback callback) {
        return publish(topicName, payload, desc, 1, false, relateData, callback);
    }


    /**
     * Returns false without sending when the client is missing or disconnected, and false when
     * publish throws. Synchronized, so publishes go out one at a time; MqttClient.publish blocks
     * until delivery completes or TIME_TO_WAIT runs out.
     */
    public synchronized boolean publish(String topicName, byte[] payload, String desc,
                                        int qos, boolean retained,
                                        Object relateData, PublishCallback callback) {
        final MqttClient mqttClient = this.mqttClient;
        if (mqttClient == null || !mqttClient.isConnected()) {
            FileLogger.debug(MODULE, String.format("publish returned. Cause it's not connected. topicName: %s", topicName));
            return false;
        }

        FileLogger.debug(MODULE, String.format("publish %s [%s]", topicName, desc == null ? "" : desc));
        try {
            SystemClock.uptimeMillis();
            mqttClient.publish(topicName, payload, qos, retained);
            if (pendingMessages == null) {
                pendingMessages = new SparseArray<PublishRecord>();
            }
            PublishRecord record = new PublishRecord();
            record.setTopic(topicName);
            record.setExtra(relateData);
            record.setCallback(callback);
            return true;
        } catch (Exception e) {
            FileLogger.errorWithThrowable(MODULE, String.format("publish error, topicName: %s", topicName), e);
        }
        return false;
    }


    public static class PublishRecord {

        public void setExtra(Object relateData) {

        }

        public void setTopic(String topicName) {

        }

        public void setCallback(PublishCallback callback) {

        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }



    /**
     * 描述当前接入点
     */
    public static String describeCurrentNetwork(Context context) {
        // Describes the active network, or inactive when there is none; used in connect-failure
        // logs.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return describeNetwork(context, networkInfo);
    }

    /**
     * 描述当前接入点
     */
    public static String describeNetwork(Context context, NetworkInfo networkInfo) {
        // Five comma-separated fields: type, type name, subtype, subtype name and extra info, with
        // the names passed through StringUtils.emptyIfNull; a null info gives inactive.
        if (networkInfo != null) {
            return networkInfo.getType() + "," + StringUtils.emptyIfNull(networkInfo.getTypeName()) + "," +
                    networkInfo.getSubtype() + "," + StringUtils.emptyIfNull(networkInfo.getSubtypeName()) + "," +
                    StringUtils.emptyIfNull(networkInfo.getExtraInfo());
        }
        return "inactive";
    }

    /**
     * Static and thread-bound: returns the token sendConnect last set on the calling thread, or
     * null.
     */
    public static ConnectToken getCurrentToken() {
        ConnectToken tk = currentToken.get();
        if (tk != null) {
            return tk;
        } else {
            return null;
        }
    }

}
