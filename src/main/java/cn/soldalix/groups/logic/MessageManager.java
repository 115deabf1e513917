package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ComplainWrapper;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyReq;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import retrofit2.Call;

/**
 * Sends, updates and loads the messages of the groups, and keeps the per-group tables of the local
 * store: a group's messages, replies, members, praises and notices live in tables named after the
 * last two characters of its number (see {@link #buildDraftName}), reached through URIs of the
 * form content://AUTHORITY/m/gno/GROUP_NUMBER.
 */
public class MessageManager extends BaseManager {

    /** Request id of a sent message. */
    public static final int REQUEST_SEND = 1026;
    /** Request id of an updated message. */
    public static final int REQUEST_UPDATE = 1027;
    public static final int REQUEST_REPLY = 1029;
    public static final int REQUEST_REPORT = 1030;
    public static final int REQUEST_NOTIFY_GROUPS = 1031;
    public static final int REQUEST_SHARE = 1032;
    /** Request id of a message loaded by id; its data is a {@link MessageParams}. */
    public static final int REQUEST_GROUP_MESSAGE = 1034;
    public static final int REQUEST_FORWARD = 1036;
    public static final int REQUEST_MESSAGE = 1086;
    public static final int REQUEST_QUESTIONNAIRE = 1077;
    public static final int REQUEST_SCHOOL_GROUP = 1105;
    public static final int REQUEST_GROUP_LIST = 1109;

    private static final AtomicLong LOCAL_IDS = new AtomicLong(System.currentTimeMillis());

    private static MessageManager instance;

    private final MessageServer server;

    private MessageManager(Context context) {
        super(context);
        server = createServer(MessageServer.class);
    }

    public static synchronized MessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageManager(context.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return getContext();
    }

    // ---- ids -------------------------------------------------------------------------------

    /**
     * A new id for a message made on this device; it orders after every id made before it.
     */
    public static String getMessage() {
        return String.valueOf(LOCAL_IDS.incrementAndGet());
    }

    public static String newUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- tables and URIs of a group ----------------------------------------------------------

    private static String tableSuffix(String groupNumber) {
        if (groupNumber == null || (groupNumber = groupNumber.trim()).length() < 1) {
            return null;
        }
        return groupNumber.length() < 2 ? groupNumber : groupNumber.substring(groupNumber.length() - 2);
    }

    private static String tableName(String prefix, String groupNumber) {
        String suffix = tableSuffix(groupNumber);
        return suffix == null ? null : prefix + suffix;
    }

    /** The message table of a group. */
    public static String buildDraftName(String groupNumber) {
        return tableName("Message", groupNumber);
    }

    public static String getReplyKey(String groupNumber) {
        return tableName("Reply", groupNumber);
    }

    public static String getMemberKey(String groupNumber) {
        return tableName("MsgMember", groupNumber);
    }

    public static String getPraiseKey(String groupNumber) {
        return tableName("Praise", groupNumber);
    }

    public static String getNotifyKey(String groupNumber) {
        return tableName("Notify", groupNumber);
    }

    private static Uri groupPath(String path, String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.baseUri, path + "/gno/" + Uri.encode(groupNumber == null ? "" : groupNumber));
    }

    /** The messages of a group. */
    public static Uri buildGroupUri(String groupNumber) {
        return groupPath("m", groupNumber);
    }

    /** One message of a group, for change notices: a child of the group's URI. */
    public static Uri buildSingleUri(String groupNumber, String msgId) {
        return Uri.withAppendedPath(buildGroupUri(groupNumber), Uri.encode(msgId == null ? "" : msgId));
    }

    /** The notices of a group. */
    public static Uri buildTopicUri(String groupNumber) {
        return groupPath("ntf", groupNumber);
    }

    public static Uri getReplyUri(String groupNumber) {
        return groupPath("r", groupNumber);
    }

    /** The praises of a group's messages. */
    public static Uri getMemberTopicUri(String groupNumber) {
        return groupPath("pr", groupNumber);
    }

    /** The members (readers, signers) of a group's messages. */
    public static Uri getMemberUri(String groupNumber) {
        return groupPath("mm", groupNumber);
    }

    public static void notifyUriChange(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    // ---- broadcasts, drafts, read state ----------------------------------------------------

    /** Local broadcast that asks a group's message list to reload (extra "group_number"). */
    public static final String ACTION_REFRESH_MESSAGE_LIST = "cn.soldalix.school.action.REFRESH_MESSAGE_LIST";
    /** Local broadcast that asks the search and statistics lists to reload. */
    public static final String ACTION_REFRESH_SEARCH_LIST = "cn.soldalix.school.action.REFRESH_SEARCH_MESSAGE_LIST";

    public static void registerReceiver2(Context context, android.content.BroadcastReceiver receiver,
                                         android.content.IntentFilter filter) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver2(Context context, android.content.BroadcastReceiver receiver) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendRefreshSearchList(Context context) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new android.content.Intent(ACTION_REFRESH_SEARCH_LIST));
    }

    public static void sendRefreshMessageList(Context context, String groupNumber) {
        android.content.Intent intent = new android.content.Intent(ACTION_REFRESH_MESSAGE_LIST);
        intent.putExtra("group_number", groupNumber);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The app's version name, sent with the messages it publishes. */
    public static String getClientVersion() {
        try {
            Context app = cn.soldalix.groups.MGApp.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** Key of the cached list of one message type for a user. */
    public static String getCacheKey(Context context, String userId, String messageType) {
        return buildCacheKey(userId, "messages", messageType).key;
    }

    private static android.content.SharedPreferences drafts(Context context, String userId) {
        return context.getSharedPreferences("drafts_" + StringUtils.safe(userId), Context.MODE_PRIVATE);
    }

    private static String draftKey(String groupNumber, String messageType) {
        return StringUtils.safe(groupNumber) + "_" + StringUtils.safe(messageType);
    }

    /** Keeps the unsent message of a group and type as a draft. */
    public static void saveDraft(Context context, Message message, String groupNumber, String messageType, String userId) {
        drafts(context, userId).edit().putString(draftKey(groupNumber, messageType),
                JsonUtils.getGson().toJson(message)).apply();
    }

    /** The draft of a group and type, or null. */
    public static Message loadDraft(Context context, String groupNumber, String messageType, String userId) {
        String json = drafts(context, userId).getString(draftKey(groupNumber, messageType), null);
        return json == null ? null : JsonUtils.getGson().fromJson(json, Message.class);
    }

    /** Drops the draft of a group and type once its message was sent. */
    public static void deleteMessageListFile(Context context, String groupNumber, String messageType, String userId) {
        drafts(context, userId).edit().remove(draftKey(groupNumber, messageType)).apply();
    }

    /**
     * Marks a message of a group read in the local store. Returns whether a row changed.
     */
    public static boolean markRead(Context context, String groupNumber, String msgId, String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        return context.getContentResolver().update(buildGroupUri(groupNumber), values,
                "msgId=? AND userId=? AND (readed IS NULL OR readed!=1)", new String[]{msgId, userId}) > 0;
    }

    /** Marks every notice of a group read for a user. */
    public static void markNotifyRead(Context context, String groupNumber, String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        context.getContentResolver().update(buildTopicUri(groupNumber), values,
                "userId=? AND (readed IS NULL OR readed!=1)", new String[]{userId});
    }

    /** Marks one notice of a group read. Returns whether a row changed. */
    public static boolean markMessageRead(Context context, String groupNumber, String msgId, String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        return context.getContentResolver().update(buildTopicUri(groupNumber), values,
                "msgId=? AND userId=? AND (readed IS NULL OR readed!=1)", new String[]{msgId, userId}) > 0;
    }

    // ---- requests --------------------------------------------------------------------------

    private void enqueue(Call call, int requestId, Object data, Response.ResponseListener listener) {
        enqueueRequest(call, requestId, data, listener);
    }

    /**
     * Publishes a message; the reply comes back with request id {@link #REQUEST_SEND} and the
     * message's {@link MessageParams}. A reply with code 1 replaces the local copy.
     */
    public void sendMessage(Message message, String userId, Response.ResponseListener listener) {
        sendMessage(message, userId, 0, listener, null);
    }

    public void sendMessage(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.publishGroupMessage(pair), REQUEST_SEND,
                new MessageParams(message, userId, uri != null ? uri : buildGroupUri(message.getGroupId()), category), listener);
    }

    public void updateMessage(Message message, String userId, Response.ResponseListener listener) {
        updateMessage(message, userId, 0, listener, null);
    }

    public void updateMessage(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.updateGroupMessage(pair), REQUEST_SEND,
                new MessageParams(message, userId, uri != null ? uri : buildGroupUri(message.getGroupId()), category), listener);
    }

    /** Updates a message whose local copy lives under {@code uri}; replies with {@link #REQUEST_UPDATE}. */
    public void updateGroupMessageWithUri(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.updateGroupMessage(pair), REQUEST_UPDATE, new MessageParams(message, userId, uri, category), listener);
    }

    public void publishMessage(Message message, String userId, Response.ResponseListener listener) {
        sendMessage(message, userId, listener);
    }

    public void publishMessage(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        sendMessage(message, userId, category, listener, uri);
    }

    /**
     * Loads the latest copy of a message of a group. The returned call may be cancelled.
     */
    public Call loadGroupMessageById(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getMessageById(msgId);
        Message message = new Message();
        message.setGroupId(groupNumber);
        enqueue(call, REQUEST_GROUP_MESSAGE, new MessageParams(message, userId, buildGroupUri(groupNumber), 0), listener);
        return call;
    }

    /**
     * A push told that message {@code parentId} of a group changed: its latest copy is loaded and
     * stored (request {@link #REQUEST_GROUP_MESSAGE}).
     */
    public void notifyPushMessage(String parentId, String groupNumber, String messageId, Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(parentId) || StringUtils.isEmpty(userId)) {
            return;
        }
        loadGroupMessageById(parentId, groupNumber, userId, listener);
    }

    public void loadMessageById(long msgId, Response.ResponseListener listener) {
        enqueue(server.queryMessageById(msgId), REQUEST_MESSAGE, null, listener);
    }

    /** The detail of a group's message with extra query options (request {@link #REQUEST_GROUP_MESSAGE}). */
    public void requestMessageDetail(String msgId, String groupNumber, String userId, java.util.Map<String, String> params,
                                     Response.ResponseListener listener) {
        Message message = new Message();
        message.setGroupId(groupNumber);
        enqueue(server.getMessageByIdWithParam(msgId, params != null ? params : new java.util.HashMap<String, String>()),
                REQUEST_GROUP_MESSAGE, new MessageParams(message, userId, buildGroupUri(groupNumber), 0), listener);
    }

    /** The questions and answers of a questionnaire message (request 1077). */
    public void requestQuestionnaireDetail(String userId, String msgId, Response.ResponseListener listener) {
        enqueue(server.getQuestionnaireDetail(msgId), REQUEST_QUESTIONNAIRE, msgId, listener);
    }

    /** The QR code that shares a message (request {@link #REQUEST_SHARE}). */
    public void requestShareQrCode(String msgId, Response.ResponseListener listener) {
        enqueue(server.getShareQrCode(msgId), REQUEST_SHARE, msgId, listener);
    }

    /** The groups with notices newer than {@code ts} (request {@link #REQUEST_NOTIFY_GROUPS}). */
    public void queryNotifyGroups2(long ts, int type, Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("type", String.valueOf(type));
        enqueue(server.queryNotifyGroups(ts, params), REQUEST_NOTIFY_GROUPS, ts, listener);
    }

    /** The groups of a school that may receive an app's messages (request 1109). */
    public void queryGroupList(String appType, String schoolId, Response.ResponseListener listener) {
        enqueue(server.getGroupList(schoolId, appType), REQUEST_GROUP_LIST, schoolId, listener);
    }

    /** The group tree of a school (request 1105). */
    public void querySchoolGroup(String schoolId, Response.ResponseListener listener) {
        enqueue(server.getSchoolGroup(schoolId), REQUEST_SCHOOL_GROUP, schoolId, listener);
    }

    public void forwardMessage(String msgId, String groupNumber, String userId, String[] groupIds, Uri uri,
                               String categoryId, String categoryName, Response.ResponseListener listener) {
        Message message = new Message();
        message.setRefId(msgId);
        message.setGroupId(groupNumber);
        message.setGroupNumbers(groupIds == null ? null : android.text.TextUtils.join(",", groupIds));
        if (categoryId != null) {
            message.setCategoryId(Long.valueOf(categoryId));
        }
        message.setCategoryName(categoryName);
        enqueue(server.forward(message), REQUEST_FORWARD, new MessageParams(message, userId, uri, 0), listener);
    }

    public void sendReply(Reply reply, String userId, Response.ResponseListener listener) {
        ReplyReq req = new ReplyReq();
        req.setReply(reply);
        enqueue(server.reply(req), REQUEST_REPLY, reply, listener);
    }

    public void reportMessage(ComplainWrapper complain, String userId, Response.ResponseListener listener) {
        enqueue(server.report(complain), REQUEST_REPORT, complain, listener);
    }

    // ---- local store -----------------------------------------------------------------------

    /**
     * Saves a message made on this device into its group's table before it is sent, with the
     * local state -10 (waiting to send), and returns the stored row; null when the message has no
     * group or nobody is signed in.
     */
    public ContentQueries.Message2 saveLocalMessage(Message message, String userId) {
        String groupNumber = message.getGroupId();
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(userId)) {
            return null;
        }
        if (StringUtils.isEmpty(message.getRefId())) {
            message.setRefId(getMessage());
        }
        long now = System.currentTimeMillis();
        if (StringUtils.isEmpty(message.getCreateTime())) {
            message.setCreateTime(String.valueOf(now));
        }
        ContentQueries.Message2 row = new ContentQueries.Message2();
        row.setUserId(userId);
        row.setMsgId(message.getId() != null ? String.valueOf(message.getId()) : message.getRefId());
        row.setRefId(message.getRefId());
        row.setGNo(groupNumber);
        row.setType(message.getType());
        row.setCTime(now);
        row.setContent(message.getContent());
        row.setTitle(message.getTitle());
        row.setLs(-10);
        if (message.getFromUserId() != null) {
            row.setFuId(String.valueOf(message.getFromUserId()));
        }
        row.setFun(message.getFromUserName());
        row.setFua(message.getFromUserAvatar());
        row.setMJson(JsonUtils.getGson().toJson(message));
        ContentValues values = new ContentValues();
        row.putValues(values);
        Uri inserted = getContext().getContentResolver().insert(buildGroupUri(groupNumber), values);
        return inserted != null ? row : null;
    }

    /**
     * Stores messages that came from the server (a push or a list) in their groups' tables,
     * replacing the local copies, and tells each group's list.
     */
    public void saveReceivedMessages(java.util.List<Message> messages, String userId) {
        java.util.HashSet<String> groups = new java.util.HashSet<>();
        for (Message m : messages) {
            String groupNumber = m.getGroupId();
            if (StringUtils.isEmpty(groupNumber) || m.getId() == null || StringUtils.isEmpty(userId)) {
                continue;
            }
            String msgId = String.valueOf(m.getId());
            Uri uri = buildGroupUri(groupNumber);
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("msgId", msgId);
            values.put("refId", m.getRefId());
            values.put("gNo", groupNumber);
            values.put("type", m.getType());
            values.put("cTime", m.getCreateTime() != null ? m.getCreateTime() : String.valueOf(System.currentTimeMillis()));
            values.put("mTime", m.getModifyTime());
            values.put("content", m.getContent());
            values.put("title", m.getTitle());
            values.put("ls", 0);
            if (m.getFromUserId() != null) {
                values.put("fuId", String.valueOf(m.getFromUserId()));
            }
            values.put("fun", m.getFromUserName());
            values.put("fua", m.getFromUserAvatar());
            getContext().getContentResolver().delete(uri, "msgId=? AND userId=?", new String[]{msgId, userId});
            getContext().getContentResolver().insert(uri, values);
            groups.add(groupNumber);
        }
        for (String g : groups) {
            notifyUriChange(getContext(), buildGroupUri(g));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request request = response.getRequestInfo();
        if (request == null || !(request.getData() instanceof MessageParams)) {
            return;
        }
        int id = request.getRequestId();
        Object data = response.getData();
        if (id == REQUEST_GROUP_MESSAGE && data instanceof MessageListResp
                && ((MessageListResp) data).getCode() == 1 && ((MessageListResp) data).getMessage() != null) {
            MessageParams params = (MessageParams) request.getData();
            Message latest = ((MessageListResp) data).getMessage();
            if (latest.getGroupId() == null && params.getMessage() != null) {
                latest.setGroupId(params.getMessage().getGroupId());
            }
            saveReceivedMessages(java.util.Collections.singletonList(latest), params.getUserId());
            return;
        }
        if ((id == REQUEST_SEND || id == REQUEST_UPDATE) && data instanceof BaseResp2
                && ((BaseResp2) data).getCode() == 1) {
            MessageParams params = (MessageParams) request.getData();
            Message sent = params.getMessage();
            if (data instanceof MessageListResp && ((MessageListResp) data).getMessage() != null) {
                Message saved = ((MessageListResp) data).getMessage();
                if (sent != null && sent.getRefId() != null && saved.getId() != null) {
                    ContentValues values = new ContentValues();
                    values.put("msgId", String.valueOf(saved.getId()));
                    values.put("ls", 0);
                    getContext().getContentResolver().update(buildGroupUri(sent.getGroupId()), values,
                            "refId=? AND userId=?", new String[]{sent.getRefId(), params.getUserId()});
                }
            }
            if (params.getUri() != null) {
                notifyUriChange(getContext(), params.getUri());
            }
        }
    }

    /**
     * What a message request carries: the message, its user, where its local copy lives, the
     * caller's category and the page of a list request.
     */
    public static class MessageParams {
        private final Message message;
        private final String userId;
        private final Uri uri;
        private final int category;
        private int page;
        private long requestKey;

        public MessageParams(Message message, String userId, Uri uri, int category) {
            this.message = message;
            this.userId = userId;
            this.uri = uri;
            this.category = category;
        }

        public Message getMessage() {
            return message;
        }

        public String getUserId() {
            return userId;
        }

        public Uri getUri() {
            return uri;
        }

        public int getCategory() {
            return category;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public long getRequestKey() {
            return requestKey;
        }

        public void setRequestKey(long requestKey) {
            this.requestKey = requestKey;
        }
    }
}
