/*
 * Singleton presenter that connects to an MQTT broker on an RxJava io thread and funnels every
 * outcome onto a main-looper Handler as message codes 2 (connected), 3 (incoming command JSON) and
 * 4 (connect timeout). When connect2 does not return 100, a broadcast receiver waits for a
 * connection-status broadcast while an 8-second timeout is queued, and whichever finds the client
 * connected or times out first is reported to the ConnectionListener. Incoming commands go through
 * onRequestFailedWithDetail: action 0 to requestReplies, others to dispatchCommand, which forwards
 * to the view or handles action 14 as a member joining or leaving. Outgoing JSON from
 * onRequestFailed is published to "sys/streaming" only while the client is connected. detach sets
 * destroyed, which every callback checks, and clears the singleton.
 */
package cn.soldalix.groups.trtc_live.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.live2.MeetingPresenter;
import cn.soldalix.groups.logic.MessageCacheStore;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.atomic.AtomicInteger;

public class MqttMsgHandler extends MeetingPresenter implements MqttManager.ConnectCallback, Response.ResponseListener {

    private final MqttManager mqttManager;
    private ConnectionListener listener;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MqttMsgHandler instance;
    private final AtomicInteger RC = new AtomicInteger();
    /**
     * Set by detach; the handler, the receiver and the timeout arming in connect all check it so
     * late callbacks do nothing after teardown.
     */
    public boolean destroyed = false;
    /**
     * Set true only by handler message 2; message 4 and connect's timeout arming both check it so
     * a timeout is not reported after a successful connect.
     */
    public boolean connected;
    private MqttInitChangeReceive receiver;
    /**
     * Bound to the main looper, so ConnectionListener callbacks, onCommand and liveUtil member
     * updates all run on the UI thread, one message at a time.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            // 2: 已连接 3: 收到指令 4: 连接超时
            switch (msg.what) {
                case 2:
                    connected = true;
                    notifyConnectionChanged(true);
                    // A successful connect cancels the pending 8-second timeout so
                    // onConnectTimeout is not raised afterwards.
                    if (mainHandler.hasMessages(4)) {
                        mainHandler.removeMessages(4);
                    }
                    break;
                case 3:
                    String json = (String) msg.obj;
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                        // A missing or non-numeric "action" throws here and lands in the catch
                        // below, so the message is logged and dropped.
                        int action = jsonObject.get("action").getAsInt();
                        String fromClientId;
                        if (jsonObject.has("fromClientId")) {
                            fromClientId = jsonObject.get("fromClientId").getAsString();
                        } else {
                            // Without a sender, the command is attributed to this device's own id,
                            // the same value connect() uses as the MQTT client id.
                            fromClientId = VideoMeetingManager.buildTrtcUserId();
                        }
                        // Routes by action: 0 goes to requestReplies, every other value to
                        // dispatchCommand with the resolved sender.
                        onRequestFailedWithDetail(action, json, fromClientId);
                    } catch (Exception e) {
                        String tip = "「警告！指令处理出错」## processMessage fromJson error" + e.getMessage()
                                + " json: " + json;
                        MqttMsgHandler.this.log(tip);
                    }
                    break;
                case 4:
                    // The timeout can still fire after message 2 if it was queued first; this
                    // check makes it a no-op then.
                    if (connected) return;

                    MqttMsgHandler.this.log("「警告！MQ 连接超时」## ");
                    if (listener != null) {
                        listener.onConnectTimeout();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The constructor starts connecting immediately, so the first getInstance call with a non-null
     * listener opens the broker connection.
     */
    @SuppressLint("HandlerLeak")
    private MqttMsgHandler(Context context, cn.soldalix.groups.live2.listener.LiveEventListener liveEventListener, ConnectionListener listener) {
        super(context, liveEventListener);
        this.listener = listener;
        MessageCacheStore cacheStore = new MessageCacheStore(MGApp.getInstance().getApplicationContext());
        mqttManager = new MqttManager(getContext(), this, cacheStore, null, "cn.soldalix.school.action.TRTC_PING");
        // The manager is created with the TRTC ping action and status code 2 before connect() runs
        // on the background thread.
        mqttManager.setStatusCode(2);
        connect();
    }

    private void registerReceiver() {
        // Guarded so at most one receiver is registered at a time; connect relies on receiver
        // being non-null to know a wait is already in progress.
        if (receiver == null) {
            receiver = new MqttInitChangeReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.MQTT_CONNECT_STATUS_CHANGED");
            filter.addAction("cn.soldalix.school.action.SCHEDULE_RE_CONNECT_LIVE");
            getContext().registerReceiver(receiver, filter);
        }
    }

    public class MqttInitChangeReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) return;
            if (mqttManager != null) {
                // Both broadcast actions land here, but message 2 is posted only if the client
                // really is connected; the receiver then unregisters so later broadcasts do not
                // report the connection again.
                if (mqttManager.isClientConnected()) {
                    mainHandler.sendEmptyMessage(2);
                    unregisterReceiver();
                }
            }
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            Context context = getContext();
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
            // Cleared even without a context, so registerReceiver can register again.
            receiver = null;
        }
    }

    public void connect() {
        // Connecting may block, so it runs off the main thread and reports back only through
        // mainHandler.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (mqttManager != null) {
                    // The existing manager gets disableConnect(false) and a 200 ms pause before
                    // the server URI is read and connect2 runs.
                    mqttManager.disableConnect(false);
                    Utility.sleepQuietly(200);
                }
                String mqttServerURI = UserInfo.getInstance().getPainterServerUri();
                // With no server URI the method returns before arming any timeout, so the listener
                // receives neither a connection nor a timeout callback.
                if (StringUtils.isEmpty(mqttServerURI)) {
                    FileLogger.warn("CoreServiceEvent", "connected but mqttServerURI is NULL.");
                    return;
                }
                if (!mqttServerURI.startsWith("tcp://")) {
                    mqttServerURI = "tcp://" + mqttServerURI;
                }
                UserInfo userInfo = UserInfo.getInstance();
                String userId = userInfo.getUserId();
                String loginAccountName = userInfo.getLoginAccountName();
                String mqttUserName = AppConfig.toMqttUserName(loginAccountName);
                if (mqttManager != null) {
                    String clientId = VideoMeetingManager.buildTrtcUserId();
                    // The MQTT user name falls back to the login account name when toMqttUserName
                    // returns null; the client id is the same TRTC user id used as the default
                    // sender for incoming commands.
                    int result = mqttManager.connect2(mqttServerURI, clientId, mqttUserName != null ? mqttUserName : loginAccountName, userInfo.getToken(), userId);
                    // 100 表示已连接
                    if (100 != result) {
                        // The timeout is armed only while no receiver is waiting, so repeated
                        // connect() calls during a wait do not restart the 8-second timer.
                        if (receiver == null && !connected && !destroyed) {
                            registerReceiver();
                            if (mainHandler.hasMessages(4)) {
                                mainHandler.removeMessages(4);
                            }
                            // Any earlier timeout is removed first so only one message 4 is
                            // queued, firing 8 seconds after this attempt.
                            mainHandler.sendEmptyMessageDelayed(4, 8000);
                        }
                    } else {
                        // An already-connected result skips the receiver and timeout and reports
                        // the connection straight away.
                        mainHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
    }

    /**
     * Entry point for raw command JSON from any thread; each message is handled as code 3 on the
     * main thread in the order it was posted.
     */
    public void enqueueMessage(String json) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = json;
        mainHandler.sendMessage(message);
    }

    @Override
    public boolean shouldRefresh() {
        // Reports the manager's live client state, not the connected field, so it turns false
        // again if the client drops.
        return mqttManager != null && mqttManager.isClientConnected();
    }

    @Override
    public void detach() {
        // The receiver is removed and destroyed set before the manager is stopped, so a queued
        // timeout or broadcast arriving afterwards is ignored; clearing instance lets the next
        // getInstance call with a listener build a fresh handler.
        unregisterReceiver();
        destroyed = true;
        instance = null;
        if (mqttManager == null) return;
        mqttManager.disableConnect(false);
        super.detach();
    }

    private void notifyConnectionChanged(boolean connected) {
        if (listener != null) {
            listener.onConnectionChanged(connected);
        }
    }


    public void dispatchCommand(String rawMsg, String fromClientId) {
        // Commands arriving while no view is attached are dropped, not queued.
        if (view == null) return;
        VideoMeetingInfo.JoinNotice notice = VideoMeetingInfo.JoinNotice.fromJson(rawMsg);
        Integer action = notice.action;
        String tip = "「直播MQTT指令【" + actionName(action) + "】」## "
                + "fromClientId：" + fromClientId + "; msgJsonStr: " + rawMsg;
        log(tip);
        // Every action except 14 goes to the view with the parsed notice and sender.
        if (action != 14) {
            view.onCommand(action, notice, fromClientId);
        } else {
            // 14 为用户上下线指令
            if (liveUtil != null && notice.user != null) {
                // Status "d" means the member left; any other status marks the member online and
                // updates the member record before raising the join callback.
                if ("d".equals(notice.user.status)) {
                    liveUtil.onMemberLeft(notice.user.clientId);
                } else {
                    notice.user.setOnline(true);
                    liveUtil.onMemberUpdated(notice.user.clientId, notice.user);
                    liveUtil.onMemberJoined(notice.user.clientId);
                }
            }
        }
    }

    /**
     * A null listener only looks up the current instance, which may be null, and never creates
     * one; once an instance exists, the listener arguments of later calls are ignored.
     */
    public static MqttMsgHandler getInstance(@Nullable cn.soldalix.groups.live2.listener.LiveEventListener listener, ConnectionListener connectionListener) {
        if (listener == null) return instance;

        if (instance == null) {
            synchronized (MqttMsgHandler.class) {
                if (instance == null) {
                    instance = new MqttMsgHandler(MGApp.getInstance(), listener, connectionListener);
                }
            }
        }
        return instance;
    }

    @Override
    public void onRequestFailedWithDetail(int cmdType, String data, String fromClientId) {
        // Action 0 is a reply-type message and is passed to requestReplies instead of the command
        // path.
        if (cmdType == 0) {
            requestReplies(data);
        } else {
            dispatchCommand(data, fromClientId);
        }
    }

    /**
     * Returns null for 11, 24 and anything outside 0 to 27 (a comment carries none), so the log
     * then shows "null".
     */
    private String actionName(Integer action) {
        // Integer is used so a notice without an action can still be logged, as "null".
        if (action == null) return null;
        switch (action) {
            case 0:
                return "IM";
            case 1:
                return "同步屏幕";
            case 2:
                return "踢出";
            case 3:
                return "是否可以发言";
            case 4:
                return "举手";
            case 5:
                return "加入";
            case 6:
                return "退出";
            case 7:
                return "直播状态改变";
            case 8:
                return "是否可以举手";
            case 9:
                return "是否允许弹幕";
            case 10:
                return "是否允许评论";
            case 12:
                return "房间信息初始化";
            case 13:
                return "拉取在线用户信息";
            case 14:
                return "用户退出/加入指令";
            case 15:
                return "是否允许连麦";
            case 16:
                return "连麦申请";
            case 17:
                return "是否允许分享";
            case 18:
                return "是否允许成员列表";
            case 19:
                return "全部断开连麦";
            case 20:
                return "出镜";
            case 21:
                return "发言";
            case 22:
                return "全部开麦/静音";
            case 23:
                return "全部出镜/下镜";
            case 25:
                return "涂鸦";
            case 26:
                return "清屏";
            case 27:
                return "光荣";
            default:
                return null;
        }
    }

    @Override
    public void onRequestFailed(int messageType, String json) {
        // Runs on the io thread so the publish does not block the caller; the JSON is parsed only
        // to put the action name in the log.
        io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                VideoMeetingInfo.JoinNotice notice = VideoMeetingInfo.JoinNotice.fromJson(json);
                if (notice != null) {
                    log("sendMessage()" + " messageType:" + messageType + " ## 「发送" + actionName(notice.action) + "消息」" + json);
                }
                // While disconnected the message is dropped without retry or queueing.
                if (mqttManager.isClientConnected()) {
                    mqttManager.publish("sys/streaming", json.getBytes(), null, null, null);
                }
            }
        });
    }

    /**
     * Both callbacks are invoked from mainHandler, so implementations run on the main thread.
     */
    public interface ConnectionListener {
        void onConnectTimeout();

        void onConnectionChanged(boolean successful);
    }

    private void log(String content) {
    }
}
