/*
 * Runs a classroom whiteboard session over MQTT plus a few HTTP calls, through one process-wide
 * instance. Most outgoing actions build a ClassroomMessage with a command code, serialize it to
 * JSON and publish it on the "sys/painter" topic, but only while the MQTT client reports a
 * connection; the boolean variants return the publish result and the void ones drop it. Incoming
 * payloads go through processMessage, which parses them and re-broadcasts most known commands as
 * local broadcasts whose "text" extra holds the re-serialized message. connectServer must run
 * first: it resets the per-session fields that processMessage later reads, connects, and sends the
 * join message. HTTP requests use a Retrofit proxy and server interface kept in static fields,
 * which getInstance rebuilds when the login token changes.
 */
package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.api.PainterServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.PersonGroupUserInfo;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the HTTP response listener for every request built here, since each one passes this to
 * enqueue, but onResponse only reacts to request id 1034.
 */
public class PainterManager extends BaseManager implements Response.ResponseListener, MqttManager.ConnectCallback {
        /**
         * Group of the current session, set by connectServer; a received leave (command 8) does
         * the self-test update only when this is non-empty.
         */
        private String groupId;
        /**
         * Holds connectServer's paperSelfTesting argument; only the value "0" turns on the
         * self-test bookkeeping when command 8 arrives.
         */
        private String answerState;
        /**
         * Session type from connectServer's vcType; when it is 3, a received command 8 also
         * updates the approval table as well as the group table.
         */
        private int chatType;
        /**
         * Static, so the proxy outlives individual getInstance calls; getInstance only replaces it
         * with a non-null proxy.
         */
        private static IRetrofitEngineProxy retrofitProxy;
        /**
         * Built against ApiUrls.getServerUrl() and the common headers; getInstance rebuilds it
         * whenever the token stored in userId no longer matches the current one.
         */
        private static PainterServer painterServer;
        /**
         * Holds the login token that painterServer was last built for, not a user id; it stays
         * null until getInstance first sees a mismatch and rebuilds.
         */
        private static String userId;
        /**
         * Created once in the constructor and kept for the singleton's whole lifetime; every
         * publish in this class goes through it.
         */
        private MqttManager mqttManager;
        /**
         * Set by cancelConnecting and read between join attempts in connectServer, which clears it
         * at the start of every connect.
         */
        private boolean cancelled;
        /**
         * Last count carried by a command 7 message, or 0 when that field was absent;
         * connectServer resets it to 0 for each session.
         */
        private int onlineCount;
        /**
         * Keeps the self-test update on command 8 to at most once per session; connectServer
         * clears it again.
         */
        private boolean answerFinished;

        //执行任务的线程池
        private final ThreadPoolExecutor executor;
        /**
         * volatile so that the double-checked creation in getInstance hands other threads a fully
         * constructed instance.
         */
        private static volatile PainterManager instance;

        /**
         * Private and reached only through getInstance, so the context passed on the very first
         * call is the one this manager keeps.
         */
        private PainterManager(Context context) {
                super(context);

                // Bounded to 20 waiting tasks.
                final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(20/*任务队列的大小*/);

                // With a bounded queue, ThreadPoolExecutor keeps 2 core threads, adds threads up
                // to 10 only after the 20-slot queue is full, and lets the extra threads stop
                // after 30 idle seconds; once 10 threads are busy and 20 tasks wait, the default
                // policy makes submit throw RejectedExecutionException.
                executor = new ThreadPoolExecutor(2, 10, 30, TimeUnit.SECONDS, workQueue);

                // 创建MqttManager
                initMqttManager();
                // The proxy may be null at this point; painterServer then stays null until
                // getInstance or getPainterServer builds it later.
                retrofitProxy = MGApp.getRetrofitEngine(context);
                if (null != retrofitProxy) {
                        painterServer = retrofitProxy.createHttpServer(ApiUrls.getServerUrl(), MGApp.getCommonHeaders(context),
                                PainterServer.class);
                }
        }

        /**
         * Returns the shared manager and keeps painterServer bound to the current token. Example:
         * the constructor builds the server while userId is null; on that same first call with
         * token "A" the comparison fails, the server is rebuilt and userId becomes "A"; later
         * calls with "A" take the fast return, and a switch to "B" triggers one more rebuild.
         */
        public static PainterManager getInstance(Context context) {
                // Double-checked locking on the class; together with the volatile field, this
                // makes concurrent first calls construct exactly one instance.
                if (null == instance) {
                        synchronized (PainterManager.class) {
                                if (null == instance) {
                                        instance = new PainterManager(context);
                                }
                        }
                }

                // The current token is the identity that the checks below compare against the
                // stored userId.
                String newId = UserInfo.getInstance().getToken();

                //如果已经登录过，则名字应该一致
                if (painterServer != null && (userId == null ? newId == null : userId.equals(newId))) {
                        return instance;
                }
                // Slow path: the same test is repeated under the class lock, so only one thread
                // rebuilds the server for a new token.
                synchronized (PainterManager.class) {
                        if (painterServer == null || !(userId == null ? newId == null : userId.equals(newId))) {

                                final IRetrofitEngineProxy retrofitProxy = MGApp.getRetrofitEngine(context);
                                // A null proxy from MGApp leaves the previous static proxy in
                                // place instead of overwriting it.
                                if (null != retrofitProxy) {
                                        PainterManager.retrofitProxy = retrofitProxy;
                                }
                                // userId only moves to the new token when a server is actually
                                // built, so a call that finds no proxy at all retries on the next
                                // getInstance.
                                if (null != PainterManager.retrofitProxy) {
                                        userId = newId;
                                        painterServer = PainterManager.retrofitProxy.createHttpServer(ApiUrls.getServerUrl(), MGApp.getCommonHeaders(context),
                                                PainterServer.class);
                                }
                        }
                }
                return instance;
        }

        /**
         * Builds the server lazily for callers such as modifyVcFlag in case none exists yet;
         * unlike getInstance it never touches userId, so a server built here is still compared
         * against the stale token on the next getInstance.
         */
        private PainterServer getPainterServer() {
                if (null == painterServer) {
                        synchronized (PainterManager.class) {
                                if (null == painterServer) {
                                        IRetrofitEngineProxy retrofitProxy = MGApp.getRetrofitEngine(getContext());
                                        if (null != retrofitProxy) {
                                                painterServer = retrofitProxy.createHttpServer(ApiUrls.getServerUrl(), MGApp.getCommonHeaders(getContext()),
                                                        PainterServer.class);
                                        }
                                }
                        }
                }
                return painterServer;
        }

        /**
         * Creates the MQTT client with this manager as its connect callback and a message cache
         * backed by the application context; it runs once, from the constructor.
         */
        private void initMqttManager() {
                //mqttManager生命周期与MGApp类似，和用户无关
                MessageCacheStore messageCacheStore =
                        new MessageCacheStore(MGApp.getInstance().getApplicationContext());
                mqttManager = new MqttManager(getContext(), this,
                        messageCacheStore, null, "cn.soldalix.school.action.VC_PING");
                mqttManager.setStatusCode(1);
        }

        /**
         * 用户状态
         *
         * @param caMsgId  消息ID
         * @param role     角色
         */
        public void sendOnlineStatus(String caMsgId, String role) {
                // Does nothing while disconnected, and the publish result is dropped; command 7 is
                // also the command processMessage reads back to update the online count.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage message = new ClassroomMessage();
                        message.setCanvas(caMsgId);
                        message.setCommand("7");
                        message.setRole(role);

                        String data = message.toJsonString();
                        // getBytes() uses the platform default charset, UTF-8 on Android, which
                        // matches the default-charset InputStreamReader that processMessage
                        // decodes payloads with.
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        public void cancelConnecting() {
                // Only raises a flag: an in-progress connect2 call is not interrupted, and
                // connectServer checks the flag before each join attempt.
                cancelled = true;
        }

        public boolean isConnected2() {
                // The same condition every send method in this class tests before publishing.
                return mqttManager != null && mqttManager.isClientConnected();
        }

        @Override
        public void onResponse(Response response) {
                // The request echoed in the response identifies which call finished; its data
                // field carries whatever the caller attached.
                final Request request = response.getRequestInfo();
                switch (request.getRequestId()) {
                        // Request 1034: the request data must be a MessageManager.MessageParams
                        // and the response data a MessageListResp, because both are cast without
                        // checks.
                        case 1034: {
                                final MessageManager.MessageParams data = (MessageManager.MessageParams) request.getData();
                                final MessageListResp resp = (MessageListResp) response.getData();
                                // Only a response with code 1 is acted on; any other code or a
                                // null body opens nothing.
                                if (resp != null && resp.getCode() == 1) {
                                        final Message muc = resp.getLatestMessage();
                                        // A latest message whose status is "d" opens no page, and
                                        // neither does a null latest message.
                                        if ((muc != null) && ("d".equals(muc.getStatus()))) {
                                                return;
                                        }
                                        if (null != muc) {
                                                String groupName = StringUtils.safeText(muc.getGroupName());
                                                // A null view type is treated as 0, and the group id
                                                // passed to openPage comes from the request's
                                                // MessageParams rather than from the message itself.
                                                openPage(data.getGroupId(), String.valueOf(muc.getId()), (muc.getViewType() == null ? 0 : muc.getViewType()),
                                                        muc.getGroupIdValue(), groupName);
                                        }
                                }
                        }
                        // Other request ids, such as 7429 and 7432 enqueued below with this as
                        // listener, match no case, so this method does nothing for them.
                        break;
                }
        }

        //上课课室的ip地址
        public void queryPlaceIpAddress(String activeId, String groupId, Response.ResponseListener listener) {
                // The id 7429 lets onResponse tell this request apart; activeId is attached to the
                // Request as its data and is not put in the query map.
                Request request = new Request();
                request.setRequestId(7429);
                request.setData(activeId);
                Map<String, String> param = new HashMap<>();

                // The groupId parameter is sent only when non-empty; otherwise the query map goes
                // out empty.
                if (!StringUtils.isEmpty(groupId)) {
                        param.put("groupId", groupId);
                }

                // Uses the static retrofitProxy and painterServer directly, so both must already
                // have been built, as getInstance does when a proxy is available.
                retrofitProxy.enqueue(painterServer.queryClassroomPlaceIpAddress(param), getContext(), request, this, listener);
        }

        /**
         * Sends command 2 with canvas and role; processMessage has no branch for command 2, so
         * incoming acks are ignored on this side.
         */
        public void sendAckCommand(String caMsg, String role) {
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage message = new ClassroomMessage();
                        message.setCanvas(caMsg);
                        message.setCommand("2");
                        message.setRole(role);

                        String data = message.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * 举手
         * command 12
         *
         * @param caMsgId 消息id
         * @param role    身份
         * @param userId  用户id
         */
        public void sendRaiseHand(String caMsgId, String role, String userId) {
                // The raising user's id travels in the message; an incoming command 12 is
                // broadcast by processMessage as the PAISE_HAND action.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(caMsgId);
                        msg.setCommand("12");
                        msg.setRole(role);
                        msg.setUserId(userId);

                        String data = msg.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * 展播退出互动直播
         */
        public boolean sendExitPushScreen(String caMsgId, String role, String userId) {
                // Returns false without publishing when disconnected, otherwise the publish
                // result; an incoming command 18 maps to ACTION_EXIT_VC_PUSH_SCREEN.
                if (null != mqttManager && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(caMsgId);
                        msg.setRole(role);
                        msg.setCommand("18");
                        msg.setUserId(userId);
                        final byte[] bytes = msg.toJsonString().getBytes();
                        return mqttManager.publish("sys/painter", bytes,
                                null, null, null);
                }
                return false;
        }

        /**
         * 修改已读未读状态
         *
         * @param userId   userId
         */
        public void modifyVcFlag(String userId, MessagePair messagePair,
                                 Response.ResponseListener listener) {

                // The id 7432 marks this request; userId rides along as the Request's data while
                // the body sent to the server is messagePair. getPainterServer builds the server
                // on demand, but the static retrofitProxy must already be set.
                Request request = new Request();
                request.setRequestId(7432);
                request.setData(userId);
                retrofitProxy.enqueue(getPainterServer().vcModifyFlag(messagePair), getContext(), request, this, listener);
        }

        /**
         * 黑板插图
         *
         * @param caMsgId       消息id
         * @param role          身份
         * @param extensionJson jsonString
         */
        public void sendInsertPhoto(String caMsgId, String role, String extensionJson) {
                // extensionJson is passed through unchanged; an incoming command 19 is broadcast
                // as ACTION_INSERT_PHOTO.
                if (null != mqttManager && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(caMsgId);
                        msg.setCommand("19");
                        msg.setRole(role);
                        msg.setExtensionJson(extensionJson);

                        String data = msg.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * Starts a session: reset state, connect, then send the join message. Returns true only
         * when the MQTT connect reports 100 and one of up to three join publishes succeeds; every
         * failing path after a connect drops the connection again.
         */
        public boolean connectServer(String serverUri, String gId, String caMsgId,
                                     String paperSelfTesting, int vcType, String answerType
                , String name) {
                // A live connection is dropped first so a new session never runs on the previous
                // one's client state.
                if (mqttManager.isClientConnected()) {
                        mqttManager.disableConnect(false);
                }

                // Session state is reset before the URI is validated, so even a call that fails
                // right after still clears the previous session's count and flags.
                cancelled = false;
                onlineCount = 0;
                groupId = gId;
                answerFinished = false;
                chatType = vcType;
                answerState = paperSelfTesting;

                // A null or empty server URI is logged and rejected before any connect attempt.
                if (StringUtils.isEmpty(serverUri)) {
                        FileLogger.warn("PainterEvent", "connected but mqttServerURI is NULL.");
                        return false;
                }

                if (!serverUri.startsWith("tcp://")) {
                        serverUri = "tcp://" + serverUri;
                }

                String userId = UserInfo.getInstance().getUserId();
                String loginName = UserInfo.getInstance().getLoginAccountName();
                String theWifi = AppConfig.Codec.encode(loginName);
                // Falls back to the plain login name whenever the encoder returns null.
                if (null == theWifi)
                        theWifi = loginName;
                UserInfo userInfo = UserInfo.getInstance();
                // Connects with the client id, the encoded name and the token from UserInfo, plus
                // the user id.
                int statusCode = mqttManager.connect2(serverUri, userInfo.getClientId(),
                        theWifi, userInfo.getToken(),
                        userId);
                // Only status 100 counts as connected; any other code returns false without
                // sending a join message or dropping the connection.
                if (100 != statusCode) {
                        return false;
                }

                // Up to 3 join attempts run back to back with no delay between them; the first
                // publish that succeeds returns true.
                final int times = 3;

                // The arguments shift roles here: paperSelfTesting is passed as sendLogin's role,
                // answerType as appType and name as vcType.
                for (int i = 0; i < times; i++) {
                        // A cancel seen before an attempt drops the connection and returns false;
                        // a cancel raised during connect2 is only noticed here.
                        if (cancelled) {
                                mqttManager.disableConnect(false);
                                return false;
                        }
                        //发送入班消息
                        if (sendLogin(caMsgId, paperSelfTesting, gId, answerType, name)) {
                                return true;
                        }
                }
                // All three attempts failed, so the fresh connection is dropped rather than left
                // open without a join.
                mqttManager.disableConnect(false);
                return false;
        }

        public int getOnlineCount() {
                return onlineCount;
        }

        /**
         * Publishes command 8; the receiving side's processMessage broadcasts VC_LEAVE and may
         * mark the self-test message as finished.
         */
        public boolean sendLeave(String caMsgId, String role) {
                if (null != mqttManager && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(caMsgId);
                        msg.setCommand("8");
                        msg.setRole(role);

                        String data = msg.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        /**
         * 控制屏幕
         *
         * @param canvas  消息ID
         * @param role    身份
         * @param control 控制方式
         */
        public void sendControlScreen(String canvas, String role, String control) {
                // Command 16 carries the control mode in contentTxt; received, it is broadcast as
                // ACTION_CONTROL_SCREEN.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(canvas);
                        msg.setCommand("16");
                        msg.setRole(role);
                        msg.setContentTxt(control);

                        String data = msg.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * Publishes the given string as it is, with no ClassroomMessage wrapping; it behaves the
         * same as publishMessage.
         */
        public void publishRawAlt(String rawAlt) {
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        mqttManager.publish("sys/painter", rawAlt.getBytes(), null, null, null);
                }
        }

        /**
         * 入班消息.
         *
         * @param caMsgId 群消息ID.
         * @return 是否发送成功
         */
        public boolean sendLogin(String caMsgId, String role, String groupId, String appType, String vcType) {
                // Builds the command 1 join message; it returns false when disconnected and
                // otherwise the publish result, which connectServer uses to decide whether to
                // retry.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage message = new ClassroomMessage();
                        message.setCanvas(caMsgId);
                        message.setCommand("1");
                        message.setRole(role);
                        // groupId and appType are written straight to public fields, unlike the
                        // setter-based fields around them.
                        message.groupId = groupId;
                        message.appType = appType;
                        PersonGroupUserInfo friendUserInfo = PersonGroupUserInfo.getInstance();
                        // Prefers the PersonGroupUserInfo profile whenever getInstance returns one
                        // and falls back to UserInfo otherwise; userType is taken from vcType in
                        // both cases.
                        if (null != friendUserInfo) {
                                message.setUserId(friendUserInfo.getUserId());
                                message.setUserName(friendUserInfo.getUserName());
                                message.setUserAvatar(friendUserInfo.getUserAvatar());
                                message.setUserType(vcType);
                        } else {
                                UserInfo userInfo = UserInfo.getInstance();
                                message.setUserId(userInfo.getUserId());
                                message.setUserName(userInfo.getName());
                                message.setUserAvatar(userInfo.getAvatar());
                                message.setUserType(vcType);
                        }

                        String data = message.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        public boolean sendAnswerList(String caMsgId, String role, GroupRelationInfo info) {
                // Command 5 with a one-person list built from info's long user id and name;
                // processMessage drops an incoming 5 whose list is empty, so this message always
                // carries exactly one person.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setRole(role);
                        classroomMessage.setCommand("5");
                        ClassroomMessage.PersonInfo personInfo = new ClassroomMessage.PersonInfo();
                        personInfo.setUserId(info.getUserIdLong());
                        personInfo.setName(info.getName());

                        List<ClassroomMessage.PersonInfo> personInfoList = new ArrayList<>();
                        personInfoList.add(personInfo);

                        classroomMessage.setPersons(personInfoList);

                        String data = classroomMessage.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        //切换试题
        public void sendQuestionInfo(String mCaMsgId, int current) {
                // No role is set; the question position travels in a BackgroundInfo constructed
                // from current, and an incoming 26 is broadcast as SYNCHRONIZATION_QUESTION_INFO.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(mCaMsgId);
                        classroomMessage.setCommand("26");
                        ClassroomMessage.BackgroundInfo info = new ClassroomMessage.BackgroundInfo(current);
                        classroomMessage.setBackground(info);

                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * Switches every board to the background at currentSnapshot: a clean (command 4) is
         * published first and then a command 3 carrying the index and screen size.
         */
        public void sendDoodleAt(int currentSnapshot, String caMsgId, String role, int screenWidth, int screenHeight) {
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        // The clean goes out before the new background, so receivers broadcast
                        // VC_CLEAN and clear the board before the indexed page arrives.
                        sendCleanDefault(caMsgId, role);
                        ClassroomMessage const3Message = new ClassroomMessage();
                        ClassroomMessage.BackgroundInfo backgroundInfo = new ClassroomMessage.BackgroundInfo();
                        backgroundInfo.setIndex(currentSnapshot);
                        const3Message.setBackground(backgroundInfo);
                        const3Message.setScreenWidth(screenWidth);
                        const3Message.setScreenHeight(screenHeight);
                        const3Message.setRole(role);
                        // Because the background carries an index, a receiving processMessage
                        // routes this command 3 to VC_DISPATCH rather than VC_DOODLE.
                        const3Message.setCommand("3");
                        const3Message.setCanvas(caMsgId);
                        String data = const3Message.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        //透传消息
        public void publishMessage(String rawMsg) {
                // Passes the caller's text straight through; getBytes applies the default charset,
                // and nothing is sent while disconnected.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        mqttManager.publish("sys/painter", rawMsg.getBytes(), null, null, null);
                }
        }

        /**
         * A stroke message: command 3 with paint and points but no background index, the shape
         * processMessage broadcasts as VC_DOODLE; a null paint or an empty point list would be
         * dropped there.
         */
        public boolean sendDoodleList(List<ClassroomMessage.PointInfo> pointInfoList,
                                      ClassroomMessage.PaintInfo doodlePaintInfo,
                                      String caMsgId,
                                      String role, int screenWidth, int screenHeight
        ) {
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setScreenWidth(screenWidth);
                        msg.setScreenHeight(screenHeight);
                        msg.setRole(role);
                        msg.setCommand("3");
                        msg.setCanvas(caMsgId);
                        msg.setPaint(doodlePaintInfo);
                        msg.setPoints(pointInfoList);

                        String data = msg.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        /**
         * Same message as sendDoodleList, with id stored as the message's userId; it returns false
         * when disconnected.
         */
        public boolean sendDoodleListWithText(List<ClassroomMessage.PointInfo> pointInfoList,
                                              ClassroomMessage.PaintInfo doodlePaintInfo,
                                              String caMsgId,
                                              String role, int screenWidth, int screenHeight, String id
        ) {
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setScreenWidth(screenWidth);
                        msg.setScreenHeight(screenHeight);
                        msg.setRole(role);
                        msg.setCommand("3");
                        msg.setCanvas(caMsgId);
                        msg.setPaint(doodlePaintInfo);
                        msg.setPoints(pointInfoList);
                        msg.setUserId(id);

                        String data = msg.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        public boolean sendDoodleInfo(String role, int screenWidth, int screenHeight, Long videoId, String fileId,
                                      String status,
                                      Long location, String name, String caMsgId) {
                // Command 3 carrying video playback info instead of strokes; fileId, id, status
                // and name are copied into a VideoInfo.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setScreenWidth(screenWidth);
                        classroomMessage.setScreenHeight(screenHeight);
                        classroomMessage.setRole(role);
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setCommand("3");
                        ClassroomMessage.VideoInfo info = new ClassroomMessage.VideoInfo();
                        info.setFileId(fileId);
                        info.setId(videoId);
                        // String.valueOf on the Long turns a location of 120 into "120", and a
                        // null location into the text "null".
                        info.setLocation(String.valueOf(location));
                        info.setStatus(status);
                        info.setName(name);
                        classroomMessage.setVideo(info);

                        String data = classroomMessage.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        //同步团队分数
        public void sendTeamScore(int singleValue, int multipleValue, String caMsgId) {
                // Scores travel in extensionJson as a Gson-serialized map keyed by the two
                // SelectionMode constants; Gson writes integer map keys as JSON strings, for
                // example {"1":3}.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setCommand("25");

                        Map<Integer, Integer> map = new HashMap<>(2);
                        map.put(Constants.SelectionMode.single, singleValue);
                        map.put(Constants.SelectionMode.multiple, multipleValue);

                        classroomMessage.setExtensionJson(JsonUtils.getGson().toJson(map));

                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        //推展屏幕
        public boolean sendPushScreen(String caMsgId, String role, List<ClassroomMessage.PersonInfo> personInfoList,
                String extendsParams) {
                // Returns false without publishing when disconnected or when personInfoList is
                // null or empty; otherwise it returns the publish result.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        if (null != personInfoList && !personInfoList.isEmpty()) {
                                ClassroomMessage msg = new ClassroomMessage();
                                msg.setCanvas(caMsgId);
                                msg.setRole(role);
                                msg.setCommand("17");

                                msg.setPersons(personInfoList);

                                // Extension parameters are attached only when non-empty, so an
                                // empty string leaves the field unset.
                                if (!StringUtils.isEmpty(extendsParams)) {
                                        msg.setExtensionJson(extendsParams);
                                }

                                String data = msg.toJsonString();
                                return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                        }
                }
                return false;
        }

        /**
         * 取消答题
         * 6
         *
         * @see #sendAnswerList
         */
        public boolean sendUnAnswerList(String caMsgId, String role, GroupRelationInfo info) {
                // Mirror of sendAnswerList using command 6; the receiving side broadcasts
                // VC_UN_ANSWER only when the person list is non-empty.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setRole(role);
                        classroomMessage.setCommand("6");
                        ClassroomMessage.PersonInfo personInfo = new ClassroomMessage.PersonInfo();
                        personInfo.setUserId(info.getUserIdLong());
                        personInfo.setName(info.getName());

                        List<ClassroomMessage.PersonInfo> personInfoList = new ArrayList<>();
                        personInfoList.add(personInfo);

                        classroomMessage.setPersons(personInfoList);
                        String data = classroomMessage.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        //同步解析
        public void sendShowExplain(String caMgsId, int index, boolean openAnswer, boolean openAnalysis) {
                // Command 24: the question index travels in the background and the two visibility
                // switches in extensionJson; received, it is broadcast as SHOW_EXPLAIN.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMgsId);

                        ClassroomMessage.BackgroundInfo info = new ClassroomMessage.BackgroundInfo();
                        info.setIndex(index);
                        classroomMessage.setBackground(info);
                        classroomMessage.setCommand("24");

                        // The Gson-serialized AnalysisSetting carries openAnswer and openAnalysis
                        // under its field names.
                        Praxis.AnalysisSetting setting = new Praxis.AnalysisSetting();
                        setting.openAnalysis = openAnalysis;
                        setting.openAnswer = openAnswer;

                        classroomMessage.setExtensionJson(JsonUtils.getGson().toJson(setting));

                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * 显示批改结果
         */
        public void sendPraxisResult(String caMsgId, Praxis.ScoreInfo scoreInfo) {
                // No role or background is set; the whole score payload is whatever
                // scoreInfo.toJson27() produces. An incoming 28 maps to DISPLAY_PRAXIS_RESULT.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setExtensionJson(scoreInfo.toJson27());

                        classroomMessage.setCommand("28");

                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        public void sendStartAnswer(String caMsgId, int index) {
                // Command 27 with the question index in the background; a receiving processMessage
                // broadcasts it as START_ANSWER.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        ClassroomMessage.BackgroundInfo info = new ClassroomMessage.BackgroundInfo();
                        info.setIndex(index);
                        classroomMessage.setBackground(info);
                        classroomMessage.setCommand("27");

                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /**
         * 处理收到的课堂消息, 按指令广播
         *
         * @param topic
         * @param data
         */
        synchronized public void processMessage(String topic, byte[] data, String txt) {
                // synchronized on this instance, so messages are handled one at a time and the
                // session fields change in arrival order; a null or empty payload is dropped
                // before parsing.
                if (null == data || data.length < 1) {
                        return;
                }
                ClassroomMessage message = null;
                try {
                        // Decoded with the default charset through InputStreamReader; a parse
                        // failure is logged and leaves message null, which ends processing just
                        // below.
                        message = JsonUtils.getGson().
                                fromJson(new InputStreamReader(new ByteArrayInputStream(data)),
                                        ClassroomMessage.class);
                } catch (Exception e) {
                        FileLogger.errorWithThrowable("PainterEvent", "processMessage fromJson error", e);
                }
                if (null == message) {
                        return;
                }

                // Null or unknown commands fall through every branch and are ignored. Each handled
                // command puts the re-serialized parsed message in the "text" extra, so receivers
                // get the fields ClassroomMessage holds rather than the raw bytes.
                String command = message.getCommand();
                if ("7".equals(command)) {
                        //在线人数
                        Integer onlineCount = message.getOnlineCount();
                        // A missing count is stored as 0, so getOnlineCount never reports a stale
                        // value from an earlier message.
                        this.onlineCount = (null != onlineCount ? onlineCount.intValue() : 0);

                        Intent intent = new Intent("cn.soldalix.school.action.VC_ONLINE_PERSON");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("3".equals(command)) {
                        //涂鸦
                        Intent intent;
                        ClassroomMessage.BackgroundInfo backgroundInfo = message.getBackground();
                        ClassroomMessage.QuestionAnswer questionAnswer = message.getQuestion();

                        // Command 3 routing: a background index or a question index goes to
                        // VC_DISPATCH; only otherwise is the message treated as a plain stroke.
                        Integer index = (null == backgroundInfo ? null : backgroundInfo.getIndex());
                        if ((null != index)) {
                                intent = new Intent("cn.soldalix.school.action.VC_DISPATCH");
                                intent.putExtra("text", message.toJsonString());
                                broadcastIntent(intent);
                        } else if ((questionAnswer != null) && (null != questionAnswer.getIndex())) {
                                intent = new Intent("cn.soldalix.school.action.VC_DISPATCH");
                                intent.putExtra("text", message.toJsonString());
                                broadcastIntent(intent);
                        } else {
                                //正常涂鸦 不带index
                                ClassroomMessage.PaintInfo paintInfo = message.getPaint();
                                List<ClassroomMessage.PointInfo> pointInfoList = message.getPoints();

                                // A stroke is broadcast only with paint info and at least one
                                // point; a bare command 3 with neither index nor strokes
                                // broadcasts nothing.
                                if (null != paintInfo && null != pointInfoList && !pointInfoList.isEmpty()) {
                                    intent = new Intent("cn.soldalix.school.action.VC_DOODLE");
                                    intent.putExtra("text", message.toJsonString());

                                    broadcastIntent(intent);
                                }
                        }
                } else if ("8".equals(command)) {
                        //离开
                        Intent intent = new Intent("cn.soldalix.school.action.VC_LEAVE");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);

                        // After broadcasting the leave, the current user's self-test message is
                        // marked finished, at most once per session and only when answerState is
                        // "0" and a group id is set.
                        if (!answerFinished) {
                                //学生自测状态
                                if ((answerState != null) && ("0".equals(answerState)) && (!StringUtils.isEmpty(groupId))) {
                                        // The flag is set before the updates run, so a later leave
                                        // in the same session does not repeat them even if an
                                        // update changed no rows.
                                        answerFinished = true;
                                        ContentValues values = new ContentValues(1);
                                        values.put("et", "1");
                                        ContentResolver resolver = getContext().getContentResolver();
                                        // For session type 3 the approval table is updated as well
                                        // as the group table below.
                                        if (chatType == 3) {
                                                resolver.update(ContentUris2.ApprovalUri.uri,
                                                        values, "msgId=? AND userId=?",
                                                        new String[]{message.getCanvas(), UserInfo.getInstance().getUserId()});
                                        }
                                        // Rows matching the message's canvas and the current user
                                        // get et set to "1"; for example canvas "m1" and user "u9"
                                        // update only rows where msgId is "m1" and userId is "u9".
                                        resolver.update(MessageManager.buildGroupUri(groupId),
                                                values, "msgId=? AND userId=?",
                                                new String[]{message.getCanvas(), UserInfo.getInstance().getUserId()});
                                }
                        }
                } else if ("5".equals(command)) {
                        //答题列表
                        List<ClassroomMessage.PersonInfo> personInfoList = message.getPersons();
                        // An answer list with no persons is dropped without a broadcast.
                        if (null == personInfoList || personInfoList.isEmpty()) {
                                return;
                        }
                        Intent intent = new Intent("cn.soldalix.school.action.VC_ANSWER");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("6".equals(command)) {
                        //未答题列表
                        List<ClassroomMessage.PersonInfo> personInfoList = message.getPersons();
                        // Same rule for the unanswered list: nothing is broadcast when it is null
                        // or empty.
                        if (null == personInfoList || personInfoList.isEmpty()) {
                                return;
                        }
                        Intent intent = new Intent("cn.soldalix.school.action.VC_UN_ANSWER");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("4".equals(command)) {
                        //清空
                        Intent intent = new Intent("cn.soldalix.school.action.VC_CLEAN");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("9".equals(command)) {
                        //点名
                        Intent intent = new Intent("cn.soldalix.school.action.VC_ROLL_CALL");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("12".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.PAISE_HAND");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("11".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_EVALUATION_OF_THE_MEDAL");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("16".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_CONTROL_SCREEN");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("19".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_INSERT_PHOTO");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("17".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_VC_PUSH_SCREEN");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("18".equals(command)) {
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_EXIT_VC_PUSH_SCREEN");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("20".equals(command)) {
                        //出勤
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_ATTENDANCE");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("21".equals(command)) {
                        //课堂展示选择学生
                        Intent intent = new Intent("cn.soldalix.school.action.ACTION_SELECT_STU_PUSH");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("23".equals(command)) {
                        //同步答题列表
                        Intent intent = new Intent("cn.soldalix.school.action.SYNCHRONIZATION_ANSWER_LIST");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("25".equals(command)) {
                        //同步团队分数
                        Intent intent = new Intent("cn.soldalix.school.action.SYNCHRONIZATION_TEAM_SCORE");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("24".equals(command)) {
                        //同步解析
                        Intent intent = new Intent("cn.soldalix.school.action.SHOW_EXPLAIN");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("26".equals(command)) {
                        //同步题目信息
                        Intent intent = new Intent("cn.soldalix.school.action.SYNCHRONIZATION_QUESTION_INFO");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("28".equals(command)) {
                        //同步批改信息
                        Intent intent = new Intent("cn.soldalix.school.action.DISPLAY_PRAXIS_RESULT");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("27".equals(command)) {
                        //开始答题
                        Intent intent = new Intent("cn.soldalix.school.action.START_ANSWER");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("31".equals(command)) {
                        //切换显示
                        Intent intent = new Intent("cn.soldalix.school.action.CHANGE_DISPLAY_LINE");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                } else if ("32".equals(command)) {
                        //在线确认
                        Intent intent = new Intent("cn.soldalix.school.action.ONLINE_CHECK");
                        intent.putExtra("text", message.toJsonString());
                        broadcastIntent(intent);
                }
        }

        private void broadcastIntent(Intent intent) {
                // LocalBroadcastManager keeps these intents inside the app process, and
                // sendBroadcast queues delivery to receivers on the main thread, so this returns
                // before they run.
                Context appContext = getContext().getApplicationContext();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        /**
         * @param fromId     群消息ID.
         * @param msgId      消息的id
         * @param viewType   视图类型.
         * @param muc_id     群ID
         * @param muc_name   群名
         */
        private void openPage(String fromId, String msgId, int viewType, String muc_id, String muc_name) {
                // Called from onResponse for request 1034; it saves the screen preference as
                // disabled before picking one of three screens.
                AppPreferences.saveVcScreen(getContext(), Constants.EnableState.disabled);
                // fromId is passed for both of the last two arguments of the member query.
                String user_type = ContentQueries.Member.queryUserType(getContext(), muc_id, fromId, fromId);
                // User type "2" always gets the student screen, whatever the view type.
                if ("2".equals(user_type)) {
                        Intent studentIntent = NormalActivity.createStudentIntent(getContext(), msgId, muc_id);
                        getContext().startActivity(studentIntent);
                } else {
                        // For other user types, a view type equal to EnableState.enabled opens the
                        // class video screen and any other value opens the teacher screen.
                        if (Constants.EnableState.enabled != viewType) {
                                Intent teckIntent = NormalActivity.createTeacherIntent(getContext(), muc_id, msgId, muc_name);
                                getContext().startActivity(teckIntent);
                        } else {
                                Intent classVideoIntent = NormalActivity.createClassVideoIntent(getContext(), msgId, muc_id);
                                getContext().startActivity(classVideoIntent);
                        }
                }

        }

        public void setAutoReconnect(boolean autoReconnect) {
                // Acts only while connected and passes the flag to disableConnect; when
                // disconnected the call has no effect.
                if (null != mqttManager && mqttManager.isClientConnected()) {
                        mqttManager.disableConnect(autoReconnect);
                }
        }

        public void submitTask(Runnable runnable) {
                // submit wraps the task in a Future that is discarded, so an exception thrown by
                // the task is captured there and never reported; the pool's rejection rules above
                // still apply.
                executor.submit(runnable);
        }

        /**
         * Sends a picture background asynchronously on the pool, as a clean followed by a command
         * 3 whose background holds urlForBoard, so the caller does not wait on either publish.
         */
        public void sendDoodle(final String urlForBoard,
                               final String caMsgId,
                               final String role, final int aspectRatio, final int screenHeight
        ) {
                submitTask(new Runnable() {
                        @Override
                        public void run() {
                                // The connection is checked when the task runs, not when it is
                                // submitted, so a disconnect in between sends nothing.
                                if (mqttManager != null && mqttManager.isClientConnected()) {
                                        sendCleanDefault(caMsgId, role);
                                        ClassroomMessage const3Message = new ClassroomMessage();
                                        ClassroomMessage.BackgroundInfo backgroundInfo = new ClassroomMessage.BackgroundInfo();
                                        backgroundInfo.setPicture(urlForBoard);
                                        const3Message.setBackground(backgroundInfo);
                                        // aspectRatio is stored as the message's screen width.
                                        const3Message.setScreenWidth(aspectRatio);
                                        const3Message.setScreenHeight(screenHeight);
                                        const3Message.setRole(role);
                                        const3Message.setCommand("3");
                                        const3Message.setCanvas(caMsgId);
                                        String data = const3Message.toJsonString();
                                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                                }
                        }
                });
        }

        public boolean sendSelectStuPush(String caMsgId, String role, ArrayList<String> kcStudentObjsId) {
                // Command 21 carries the chosen student ids; an incoming 21 is broadcast as
                // ACTION_SELECT_STU_PUSH. It returns false when disconnected.
                if (null != mqttManager && mqttManager.isClientConnected()) {
                        ClassroomMessage msg = new ClassroomMessage();
                        msg.setCanvas(caMsgId);
                        msg.setRole(role);
                        msg.setCommand("21");
                        msg.setUserIds(kcStudentObjsId);

                        final String data = msg.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }

                return false;
        }

        public void sendCleanDefault(String caMsgId, String role) {
                // Passing null means the clean carries no user id.
                sendClean(caMsgId, role, null);
        }

        public void sendClean(String caMsgId, String role, String userId) {
                // Command 4; userId is set only when non-empty, so both null and "" send a clean
                // with no user attached.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage byeMessage = new ClassroomMessage();
                        byeMessage.setCanvas(caMsgId);
                        byeMessage.setCommand("4");
                        byeMessage.setRole(role);

                        if (!StringUtils.isEmpty(userId)) {
                                byeMessage.setUserId(userId);
                        }
                        String data = byeMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes()
                                , null, null, null);
                }
        }

        public boolean sendRollCall(String caMsgId, String role, ClassroomMessage.PersonInfo personInfo) {
                // Command 9 names a single person through setPerson rather than a list; received,
                // it is broadcast as VC_ROLL_CALL.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setRole(role);
                        classroomMessage.setCommand("9");
                        classroomMessage.setPerson(personInfo);
                        String data = classroomMessage.toJsonString();
                        return mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
                return false;
        }

        public void disconnect() {
                // Unlike setAutoReconnect, this calls disableConnect(false) whether or not the
                // client is currently connected.
                if (mqttManager != null) {
                        mqttManager.disableConnect(false);
                }
        }

        public void sendTypedMessage(String caMsgId, String role, String extensionJson,
                                     String command, int team) {
                // The caller chooses the command code, and extensionJson is passed through
                // unchanged; a team value of -1 leaves the team field unset.
                if (mqttManager != null && mqttManager.isClientConnected()) {
                        ClassroomMessage classroomMessage = new ClassroomMessage();
                        classroomMessage.setCanvas(caMsgId);
                        classroomMessage.setCommand(command);
                        classroomMessage.setRole(role);
                        classroomMessage.setExtensionJson(extensionJson);
                        // -1 表示不指定队伍
                        if (team != -1) {
                                classroomMessage.setTeam(team);
                        }
                        String data = classroomMessage.toJsonString();
                        mqttManager.publish("sys/painter", data.getBytes(), null, null, null);
                }
        }

        /** Runs a task on the painter's pool (see {@link #submitTask}). */
        public void runAsync(Runnable runnable) {
                // Goes through submitTask, so the same queue limits and discarded Future apply.
                submitTask(runnable);
        }

        /** Shares the board with one member: the person list of command 5. */
        public boolean shareToRelation(String caMsgId, String role, GroupRelationInfo info) {
                // Publishes command 5 with a one-person list built from info, returning false when
                // disconnected.
                return sendAnswerList(caMsgId, role, info);
        }

        /** Sends the strokes drawn on the board. */
        public boolean sendPaths(List<ClassroomMessage.PointInfo> paths, ClassroomMessage.PaintInfo paintInfo,
                                 String caMsgId, String role, int screenWidth, int screenHeight) {
                // Produces exactly the message sendDoodleList builds, including its false return
                // when disconnected.
                return sendDoodleList(paths, paintInfo, caMsgId, role, screenWidth, screenHeight);
        }

        /** Leaves the shared screen. */
        public boolean exitScreen(String caMsgId, String role) {
                // Command 8, so the receiving side also runs the leave handling in processMessage.
                return sendLeave(caMsgId, role);
        }

        /**
         * Uploads the screenshot file (request 768) and, once the server has it, sends its address
         * as the board's new background.
         */
        public void uploadScreenshot(String path, final String caMsgId, final String role, final int screenWidth,
                                     final int screenHeight) {
                // The upload callback runs whenever FileManager delivers its response; the
                // callback itself does not block the caller.
                FileManager.getInstance(getContext()).upload(path, null, null, null, new Response.ResponseListener() {
                        @Override
                        public void onResponse(Response response) {
                                cn.soldalix.groups.logic.transport.data.FileResp data =
                                        (cn.soldalix.groups.logic.transport.data.FileResp) response.getData();
                                // Nothing is sent unless the upload reports code 1 and a file with
                                // a non-empty id.
                                if (data == null || data.getCode() != 1 || data.getFile() == null
                                        || StringUtils.isEmpty(data.getFile().getId())) {
                                        return;
                                }
                                // The background address is built from the uploaded file's id, and
                                // sendDoodle then publishes the clean and new background from the
                                // pool.
                                sendDoodle(ApiUrls.buildDownloadUrl(data.getFile().getId()), caMsgId, role, screenWidth,
                                        screenHeight);
                        }
                });
        }
}
