package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppInfo2;
import cn.soldalix.groups.logic.transport.data.AppealReq;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.ForwardMessage;
import cn.soldalix.groups.logic.transport.data.ForwardMessageWrapper;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.HomeworkRecord;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.LeaveMessageReq;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.MessageMidResp;
import cn.soldalix.groups.logic.transport.data.ViewRecord;
import cn.soldalix.groups.logic.transport.data.MsgReadInfo;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.PraiseContainer;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.RecordWrap;
import cn.soldalix.groups.logic.transport.data.ResourceRequest;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.logic.transport.data.SignDataResp;
import cn.soldalix.groups.logic.transport.data.SignResp;
import cn.soldalix.groups.logic.transport.data.TemplateInfo;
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
    public static final int REQUEST_LIKE = 1028;
    public static final int REQUEST_DELETE_REPLY = 1033;
    public static final int REQUEST_DELETE = 1037;
    public static final int REQUEST_HIDE = 1041;
    public static final int REQUEST_REPLY_LIST = 1043;
    /** Request id of a page of replies read as a ReplyResp. */
    public static final int REQUEST_REPLIES = 1046;
    public static final int REQUEST_REPORT = 1030;
    public static final int REQUEST_NOTIFY_GROUPS = 1031;
    public static final int REQUEST_SHARE = 1032;
    /** Request id of a message loaded by id; its data is a {@link MessageParams}. */
    public static final int REQUEST_GROUP_MESSAGE = 1034;
    /** A message's detail loaded for its page, kept like a group's message (the page reads it there). */
    public static final int REQUEST_MESSAGE_DETAIL = 1035;
    /** A comment written on a book; the reply is a MessageListResp with the comment kept. */
    public static final int REQUEST_BOOK_COMMENT = 1287;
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

    /** Request id of a page of the recycle box; its data is the page number. */
    public static final int REQUEST_RECYCLE_BOX = 1395;

    /** One page (from 1) of the files in the user's recycle box; the reply is a FileListResp. */
    public void queryRecycleBox(int page, Response.ResponseListener listener) {
        enqueue(server.getRecycleBoxData(page), REQUEST_RECYCLE_BOX, page, listener);
    }

    /**
     * Publishes a message; the reply comes back with request id {@link #REQUEST_SEND} (or
     * {@link #REQUEST_UPDATE} for a message that already has an id) and the message's
     * {@link MessageParams}. A reply with code 1 replaces the local copy, or is kept as one.
     */
    public void sendMessage(Message message, String userId, Response.ResponseListener listener) {
        sendMessage(message, userId, 0, listener, null);
    }

    public void sendMessage(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.publishGroupMessage(pair), message.getId() != null ? REQUEST_UPDATE : REQUEST_SEND,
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
    public void queryNotifyGroups2(long ts, String userId, Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("userId", userId);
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

    /** Forwards a message to groups; false, with nothing sent, when there is no message to forward. */
    public boolean forwardMessage(String msgId, String groupNumber, String userId, String[] groupIds, Uri uri,
                                  String categoryId, String categoryName, Response.ResponseListener listener) {
        if (StringUtils.isEmpty(msgId)) {
            return false;
        }
        Message message = new Message();
        message.setRefId(msgId);
        message.setGroupId(groupNumber);
        message.setGroupNumbers(groupIds == null ? null : android.text.TextUtils.join(",", groupIds));
        if (categoryId != null) {
            message.setCategoryId(Long.valueOf(categoryId));
        }
        message.setCategoryName(categoryName);
        enqueue(server.forward(message), REQUEST_FORWARD, new MessageParams(message, userId, uri, 0), listener);
        return true;
    }

    public void sendReply(Reply reply, String userId, Response.ResponseListener listener) {
        ReplyReq req = new ReplyReq();
        req.setReply(reply);
        enqueue(server.sendReply(req), REQUEST_REPLY, reply, listener);
    }

    public Call reportMessage(ComplainWrapper complain, String userId, Response.ResponseListener listener) {
        Call call = server.report(complain);
        enqueue(call, REQUEST_REPORT, complain, listener);
        return call;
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
        // Its people, as the card's approval items (an authorization's approver), till the sent copy comes.
        row.setNuIds(approvalItems(message));
        row.setEt(message.getExtensionType());
        row.setEx(message.getExtension());
        // its category's name (a notice's type), which its card shows till the sent copy comes
        row.setCName(message.getCategoryName());
        row.setMJson(JsonUtils.getGson().toJson(message));
        ContentValues values = new ContentValues();
        row.putValues(values);
        Uri inserted = getContext().getContentResolver().insert(buildGroupUri(groupNumber), values);
        return inserted != null ? row : null;
    }

    /** A message's people (toUsers) as its card's approval items in JSON; null without any. */
    private static String approvalItems(Message m) {
        if (m.getToUsers() == null || m.getToUsers().isEmpty()) {
            return null;
        }
        ArrayList<cn.soldalix.groups.logic.model.GroupMessage.ApprovalItem> items = new ArrayList<>();
        for (Object o : m.getToUsers()) {
            cn.soldalix.groups.logic.transport.data.PraiseInfo u = (cn.soldalix.groups.logic.transport.data.PraiseInfo) o;
            cn.soldalix.groups.logic.model.GroupMessage.ApprovalItem item = new cn.soldalix.groups.logic.model.GroupMessage.ApprovalItem();
            item.setPersonId(u.getUserId() != null ? String.valueOf(u.getUserId()) : null);
            item.setPersonName(u.getName());
            item.setType(u.getType());
            item.setStatus(u.getStatus());
            items.add(item);
        }
        return JsonUtils.getGson().toJson(items);
    }

    /** Saves a message made on this device before it is sent; see {@link #saveLocalMessage}. */
    public ContentQueries.Message2 insertMessage(Message message, String userId) {
        return saveLocalMessage(message, userId);
    }

    /**
     * Stores messages that came from the server (a push or a list) in their groups' tables,
     * replacing the local copies, and tells each group's list.
     */
    public void saveReceivedMessages(java.util.List<Message> messages, String userId) {
        saveReceivedMessages(messages, userId, null);
    }

    /** As above, into the table at target when it is given (a message looked up by id alone). */
    private void saveReceivedMessages(java.util.List<Message> messages, String userId, Uri target) {
        java.util.HashSet<String> groups = new java.util.HashSet<>();
        for (Message m : messages) {
            String groupNumber = m.getGroupId();
            if (StringUtils.isEmpty(groupNumber) || m.getId() == null || StringUtils.isEmpty(userId)) {
                continue;
            }
            String msgId = String.valueOf(m.getId());
            Uri uri = target != null ? target : buildGroupUri(groupNumber);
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
            // The business name (tName), which names the card of a type with no app of its own (an asset's, 130501).
            values.put("tName", m.getBusinessName());
            values.put("ex", m.getExtension());
            values.put("et", m.getExtensionType());
            values.put("mJson", m.getMsgJson() != null ? m.getMsgJson() : m.getData());
            // The rich (HTML) body, which a model essay's page shows (the hC column).
            values.put("hC", m.getHtmlContent());
            values.put("mType", m.getMsgType());
            values.put("status", m.getStatus());
            // the publication a message belongs to (a freshman's bed choice, 1356), which its card's action opens
            values.put("cId", m.getCategoryId() != null ? String.valueOf(m.getCategoryId()) : null);
            // its category's name (a notice's type), which its card shows
            values.put("cName", m.getCategoryName());
            // An approval's people (its approvers "to", executors) with their states, kept as the
            // card's approval items in nuIds, and its result (remark), which its card shows.
            values.put("re", m.getRemark());
            String items = approvalItems(m);
            if (items != null) {
                values.put("nuIds", items);
            }
            // How many have read it (rc), which the message's page shows.
            if (m.getReadCount() != null) {
                values.put("rc", m.getReadCount());
            }
            // Whether the user has read it (an answered praxis is read: its card opens the result).
            if (m.getReaded() != null) {
                values.put("readed", m.getReaded());
            }
            values.put("ls", 0);
            // The message it answers, which the lists of its replies read.
            values.put("pMsgId", m.getParentId() != null ? String.valueOf(m.getParentId()) : null);
            if (m.getFromUserId() != null) {
                values.put("fuId", String.valueOf(m.getFromUserId()));
            }
            values.put("fun", m.getFromUserName());
            values.put("fua", m.getFromUserAvatar());
            saveMedias(m, userId);
            getContext().getContentResolver().delete(uri, "msgId=? AND userId=?", new String[]{msgId, userId});
            getContext().getContentResolver().insert(uri, values);
            groups.add(groupNumber);
        }
        for (String g : groups) {
            notifyUriChange(getContext(), buildGroupUri(g));
        }
    }

    /** The pictures, voices and files of a message from the server, which its card shows. */
    private void saveMedias(Message m, String userId) {
        if (m.getMedias() != null && !m.getMedias().isEmpty()) {
            ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
            CourseManager.saveAttachments(getContext(), ContentUris2.MediaTable.CONTENT_URI, ops, m.getMedias(),
                    null, null, userId, null);
            try {
                getContext().getContentResolver().applyBatch("cn.soldalix.school", ops);
            } catch (Exception e) {
                cn.soldalix.groups.utils.FileLogger.errorWithThrowable("MessageManager", "saveMedias", e);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request request = response.getRequestInfo();
        if (request != null && request.getRequestId() == 1024 && request.getData() instanceof RequestTag
                && response.getData() instanceof MessageResp && ((MessageResp) response.getData()).getCode() == 1
                && ((MessageResp) response.getData()).getMessages() != null) {
            // A page of a group's list is kept in the group's table, which the list's loader reads; a page
            // read from the table of all groups' messages (a person's list, PersonSpaceFragment:233) is kept there.
            RequestTag tag = (RequestTag) request.getData();
            saveReceivedMessages(((MessageResp) response.getData()).getMessages(), tag.getUserId(),
                    ContentUris2.GroupTable.MESSAGES_URI.equals(tag.getUri()) ? tag.getUri() : null);
            return;
        }
        if (request != null && request.getRequestId() == REQUEST_MESSAGE && request.getData() == null
                && response.getData() instanceof MessageListResp && ((MessageListResp) response.getData()).getCode() == 1
                && ((MessageListResp) response.getData()).getMessage() != null) {
            // A message looked up by id alone is kept in the online messages' table, which its page reads.
            saveReceivedMessages(java.util.Collections.singletonList(((MessageListResp) response.getData()).getMessage()),
                    UserInfo.getInstance().getUserId(), ContentUris2.OnlineMsgs.CONTENT_URI);
            return;
        }
        if (request != null && request.getRequestId() == 1102 && response.getData() instanceof MessageListResp
                && ((MessageListResp) response.getData()).getCode() == 1 && ((MessageListResp) response.getData()).getMessages() != null) {
            // A signature's reply carries the signed message (SignatureFeedbackFragment reads a MessageListResp): its copy is kept.
            saveReceivedMessages(((MessageListResp) response.getData()).getMessages(), UserInfo.getInstance().getUserId());
            return;
        }
        if (request != null && request.getRequestId() == 1060 && request.getData() instanceof QuestionInfo
                && response.getData() instanceof BaseResp2 && ((BaseResp2) response.getData()).getCode() == 1) {
            // A group questionnaire answered: the answerer's copy is loaded again (its json says joinFlag), so its card offers the results.
            loadGroupMessageById(String.valueOf(((QuestionInfo) request.getData()).getQuestionnaire().getMsgId()), null,
                    UserInfo.getInstance().getUserId(), null);
            return;
        }
        if (request == null || !(request.getData() instanceof MessageParams)) {
            return;
        }
        int id = request.getRequestId();
        Object data = response.getData();
        if ((id == REQUEST_GROUP_MESSAGE || id == REQUEST_MESSAGE_DETAIL) && data instanceof MessageListResp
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
                if (sent != null && (sent.getRefId() != null || sent.getId() == null) && saved.getId() != null) {
                    ContentValues values = new ContentValues();
                    values.put("msgId", String.valueOf(saved.getId()));
                    values.put("status", saved.getStatus());
                    values.put("ls", 0);
                    if (saved.getMsgType() != null) {
                        // The reply's msgType, as a received message keeps it (a payment's card opens by it).
                        values.put("mType", saved.getMsgType());
                    }
                    if (saved.getBusinessName() != null) {
                        values.put("tName", saved.getBusinessName());
                    }
                    if (saved.getMsgJson() != null) {
                        // The reply's app data, as a received message keeps it (an enrolment's card opens by its enrollStatus).
                        values.put("mJson", saved.getMsgJson());
                    }
                    if (saved.getContent() != null) {
                        // The reply's content, as a received message keeps it (a leave's, built from its table's rows).
                        values.put("content", saved.getContent());
                    }
                    if (sent.getRefId() == null || getContext().getContentResolver().update(buildGroupUri(sent.getGroupId()), values,
                            "refId=? AND userId=?", new String[]{sent.getRefId(), params.getUserId()}) == 0) {
                        // A page that posts a new message straight away (no refId) keeps no local copy: the reply's message is kept.
                        saveReceivedMessages(java.util.Collections.singletonList(saved), params.getUserId());
                    } else {
                        // The local copy now has the reply's id; its media, uploaded, are the reply's.
                        saveMedias(saved, params.getUserId());
                    }
                }
            }
            if (sent != null && (sent.getApproveStatus() != null || sent.getId() != null) && data instanceof MessageListResp
                    && ((MessageListResp) data).getMessages() != null) {
                // An update's reply (a review's too) carries the message as it now stands (the 1027 readers take
                // its messages): its copy is kept, and the open detail is asked to reload it (its refresh receiver).
                saveReceivedMessages(((MessageListResp) data).getMessages(), params.getUserId());
                cn.soldalix.groups.utils.MGReceiver.sendBroadcast("cn.soldalix.school.action.ACTION_REFRESH_VIEW_MESSAGE_FRAGMENT", null);
            }
            if (params.getUri() != null) {
                notifyUriChange(getContext(), params.getUri());
            }
        }
    }

    // ---- more requests the screens call ------------------------------------------------------

    private static okhttp3.RequestBody jsonBody(Object body) {
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"),
                JsonUtils.getGson().toJson(body));
    }

    private static Long toLong(String id) {
        try {
            return StringUtils.isEmpty(id) ? null : Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A page of a group's message list (request 1024); the reply carries the caller's {@link RequestTag}. */
    public Call requestMessages(GetMessageListOptions options, String userId, int sequence, int listMode, Uri uri,
                                Integer page, Response.ResponseListener listener) {
        if (page != null) {
            options.setTime(String.valueOf(page));
        }
        Call call = server.queryMessageList(jsonBody(options));
        enqueue(call, 1024, new RequestTag(options, userId, sequence, listMode, uri, page), listener);
        return call;
    }

    public Call loadMessageList(GetMessageListOptions options, String userId, int sequence, int listMode, Uri uri,
                                Integer page, Response.ResponseListener listener) {
        return requestMessages(options, userId, sequence, listMode, uri, page, listener);
    }

    /** The same query without a page, answered as a MessageListResp, as the style page reads a member's message. */
    public Call loadMessageList(Message query, String userId, int sequence, int listMode, Uri uri,
                                Response.ResponseListener listener) {
        return searchMessages(query, userId, sequence, listMode, uri, listener);
    }

    /**
     * A page of a book's comments (request 1024, answered as a MessageListResp): the grade and
     * category ids ("" for all), the direction ("up" for older ones), a group that the comments
     * must come from, and the cursors of the last page (its ts and the last comment's lc).
     */
    public Call queryBookComments(String userId, int sequence, String groupNumber, Uri uri, String bookId,
                                  String gradeId, String categoryId, String direction, String keyword,
                                  String filterGroupNumber, Long ts, Integer lc, Response.ResponseListener listener) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        putIfSet(params, "gradeId", gradeId);
        putIfSet(params, "categoryId", categoryId);
        putIfSet(params, "direction", direction);
        putIfSet(params, "keyword", keyword);
        putIfSet(params, "groupNumber", filterGroupNumber);
        putIfSet(params, "ts", ts == null ? null : String.valueOf(ts));
        putIfSet(params, "lc", lc == null ? null : String.valueOf(lc));
        Message query = new Message();
        query.setGroupId(groupNumber);
        Call call = server.getBookComment(bookId, params);
        enqueue(call, 1024, new RequestTag(query, userId, sequence, 0, uri, null), listener);
        return call;
    }

    /** Sends a comment on a book: its relationId names the book (request {@link #REQUEST_BOOK_COMMENT}). */
    public Call publishBookComment(Message comment, String userId, Response.ResponseListener listener) {
        MessagePair pair = new MessagePair();
        pair.setMessage(comment);
        Call call = server.publishAddBookComment(pair);
        enqueue(call, REQUEST_BOOK_COMMENT, new MessageParams(comment, userId, null, 0), listener);
        return call;
    }

    private static void putIfSet(java.util.Map<String, String> params, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * The message of a site, looked up by the site's id within a group, and stored in the site's
     * table (request {@link #REQUEST_GROUP_MESSAGE}).
     */
    public Call loadSiteMessage(String siteId, String groupId, String userId, Response.ResponseListener listener) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        putIfSet(params, "groupId", groupId);
        Call call = server.getMessageByIdWithParam(siteId, params);
        Message message = new Message();
        message.setGroupId(siteId);
        enqueue(call, REQUEST_GROUP_MESSAGE, new MessageParams(message, userId, buildGroupUri(siteId), 0), listener);
        return call;
    }

    /** A server search of messages (request 1024, answered as a list page). */
    /**
     * A server search of messages with its search type and keyword (request 1024, answered as a
     * list page); the keyword and type go out beside the query's fields.
     */
    public Call searchMessages(Message query, String userId, int sequence, int listMode, int searchType,
                               String keyword, Response.ResponseListener listener) {
        com.google.gson.JsonObject body = new com.google.gson.Gson().toJsonTree(query).getAsJsonObject();
        body.addProperty("searchType", searchType);
        if (!StringUtils.isEmpty(keyword)) {
            body.addProperty("keyword", keyword);
        }
        body.addProperty("pageIndex", sequence);
        Call call = server.queryMessageList(jsonBody(body));
        enqueue(call, 1024, new RequestTag(query, userId, sequence, listMode, buildGroupUri(query.getGroupNumber()), null),
                listener);
        return call;
    }

    public Call searchMessages(Message query, String userId, int sequence, int listMode, Uri uri,
                               Response.ResponseListener listener) {
        Call call = server.queryDayMessageList(jsonBody(query));
        enqueue(call, 1024, new RequestTag(query, userId, sequence, listMode, uri, null), listener);
        return call;
    }

    /** One message of a list, looked up again (request 1085). */
    public Call requestMessage(Message message, String userId, int listMode, Uri uri, Response.ResponseListener listener) {
        Call call = server.queryMessageList(jsonBody(message));
        enqueue(call, 1085, new RequestTag(message, userId, 0, listMode, uri, null), listener);
        return call;
    }

    /** A list query of the given request id (the vc library and model essays). */
    public Call queryGroupMessages(int requestId, Message query, String userId, int listMode, Integer cursor,
                                   Response.ResponseListener listener) {
        if (cursor != null && query instanceof GetMessageListOptions) {
            ((GetMessageListOptions) query).setTime(String.valueOf(cursor));
        }
        Call call = server.getGroupMessages(jsonBody(query));
        enqueue(call, requestId, new RequestTag(query, userId, 0, listMode, null, cursor), listener);
        return call;
    }

    public void queryModelEssay(String userId, int requestId, String msgId, String groupNumber, okhttp3.RequestBody body,
                                Response.ResponseListener listener) {
        enqueue(server.getGroupMessages(body), requestId, msgId, listener);
    }

    /**
     * The user's own messages of a kind (the request's category), a page at a time: "down" asks
     * for the first page, "up" for the page after the last one read; they are kept under uri.
     */
    public void loadMySelfMessages(String action, String userId, int type, Uri uri, int page,
                                   Response.ResponseListener listener) {
        Message message = new Message();
        MessageParams params = new MessageParams(message, userId, uri, type);
        params.setPage(page);
        enqueue(server.queryMySelfMessage(page), REQUEST_MESSAGE, params, listener);
    }

    public Call fetchMessageDetail(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, groupNumber, userId, listener);
    }

    public Call queryMessage(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, groupNumber, userId, listener);
    }

    /** A message whose group isn't known yet: the reply's own group id is kept with it. */
    public Call queryMessage(String msgId, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, null, userId, listener);
    }

    public Call loadMessage(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, groupNumber, userId, listener);
    }

    /** The replies of a message (request {@link #REQUEST_REPLIES}); the data is a {@link ReplyRequestData}. */
    public void loadReplies(String msgId, String userId, int page, String sort, Response.ResponseListener listener) {
        ReplyRequestData data = new ReplyRequestData(msgId, page);
        enqueue(server.queryReplies(msgId, page, sort), REQUEST_REPLIES, data, listener);
    }

    public void fetchMessageRelated(String msgId, String userId, Integer page, Response.ResponseListener listener) {
        int p = page == null ? 1 : page.intValue();
        enqueue(server.getReplyList(msgId, p, (String) null), REQUEST_REPLY_LIST, new ReplyRequestData(msgId, p), listener);
    }

    public void postMessage(Message message, String userId, boolean showStatus, Response.ResponseListener listener) {
        sendMessage(message, userId, listener);
    }

    public void publishGroupMessage3(Message message, String userId, boolean showStatus, int category,
                                     Response.ResponseListener listener) {
        sendMessage(message, userId, category, listener, null);
    }

    public void updateGroupMessage2(String userId, String groupNumber, Message message, Response.ResponseListener listener) {
        updateMessage(message, userId, 0, listener, buildGroupUri(groupNumber));
    }

    public void updateGroupMessage(Message message, String userId, boolean showStatus, Response.ResponseListener listener) {
        updateMessage(message, userId, listener);
    }

    /** An action on a message (confirm, cancel, ...) goes out as an update of it. */
    public void sendAction(Message message, String userId, Response.ResponseListener listener) {
        updateGroupMessageWithUri(message, userId, 0, listener, buildGroupUri(message.getGroupId()));
    }

    public void publishLeaveMessage(LeaveMessageData message, String userId, boolean showStatus,
                                    Response.ResponseListener listener) {
        LeaveMessageReq req = new LeaveMessageReq();
        req.setMessage(message);
        enqueue(server.publishGroupMessage(req), REQUEST_SEND,
                new MessageParams(message, userId, buildGroupUri(message.getGroupId()), 0), listener);
    }

    public void sendLeaveMessage(LeaveMessageData message, String userId, boolean showStatus,
                                 Response.ResponseListener listener) {
        publishLeaveMessage(message, userId, showStatus, listener);
    }

    public void joinMeeting(Message message, String userId, int category, Response.ResponseListener listener, Uri uri) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.meetingJoin(pair), REQUEST_UPDATE, new MessageParams(message, userId, uri, category), listener);
    }

    /** The approval of a message: its status goes out as the message's approveStatus, as a review's (request {@link #REQUEST_UPDATE}). */
    public void submitApproval(String groupNumber, String msgId, String userId, String status, String msgType,
                               int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        message.setApproveStatus(status);
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    /** Hands an approval on to other people, with the signature image (request {@link #REQUEST_UPDATE}). */
    public void sendGroupMessage(String groupNumber, String msgId, String userId, List<GroupRelationInfo> persons,
                                 String msgType, int category, String signUrl, java.io.File signFile,
                                 Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        List<String> ids = new ArrayList<>();
        if (persons != null) {
            for (GroupRelationInfo p : persons) {
                if (p.getUserId() != null) {
                    ids.add(String.valueOf(p.getUserId()));
                }
            }
        }
        message.setUserIds(ids);
        if (!StringUtils.isEmpty(signUrl)) {
            message.setExtension(signUrl);
        }
        updateGroupMessageWithUri(message, userId, category, listener, uri);
    }

    public void forwardToMember(String groupNumber, String key, String userId, GroupRelationInfo member, String extra,
                                int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setRefId(key);
        message.setGroupId(groupNumber);
        if (member != null && member.getUserId() != null) {
            List<String> ids = new ArrayList<>();
            ids.add(String.valueOf(member.getUserId()));
            message.setUserIds(ids);
        }
        message.setExtension(extra);
        enqueue(server.forward(message), REQUEST_FORWARD, new MessageParams(message, userId, uri, category), listener);
    }

    public void sendForward(String userId, ForwardMessage message, Response.ResponseListener listener) {
        ForwardMessageWrapper wrapper = new ForwardMessageWrapper();
        wrapper.setMessage(message);
        enqueue(server.forward(wrapper), REQUEST_FORWARD, new MessageParams(message, userId, null, 0), listener);
    }

    /** Deletes a message on the server; the local row goes when the reply says so (request 1037). */
    public void deleteMessage(Uri table, String groupNumber, String category, String msgId, String userId, int sendType,
                              Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        enqueue(server.deleteMessage(message), REQUEST_DELETE, new MessageParams(message, userId, table, sendType), listener);
    }

    /** Hides a message from the list (request 1041); the local row goes when the reply says so. */
    public void hideMessage(Uri table, String groupNumber, String category, String msgId, String userId, int sendType,
                            Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        enqueue(server.hideMessage(message), REQUEST_HIDE, new MessageParams(message, userId, table, sendType), listener);
    }

    /** Deletes a reply: the server gets it with status "d" (request 1033), the local row goes at once. */
    public void deleteReply(Uri table, String replyId, String groupNumber, String userId, String senderId,
                            Response.ResponseListener listener) {
        Reply reply = new Reply();
        reply.setId(toLong(replyId));
        reply.setStatus("d");
        if (table != null && !StringUtils.isEmpty(userId)) {
            getContext().getContentResolver().delete(table, "rId=? AND userId=?", new String[]{replyId, userId});
        }
        enqueue(server.deleteReply(reply), REQUEST_DELETE_REPLY, reply, listener);
    }

    public void confirmNotice(String msgId, Response.ResponseListener listener) {
        enqueue(server.confirmNotice(msgId), 1056, msgId, listener);
    }

    public void requestQrCodeFile(String msgId, Response.ResponseListener listener) {
        enqueue(server.getShareQrCode(msgId), 1078, msgId, listener);
    }

    public void downloadQrCode(String msgId, Response.ResponseListener listener) {
        enqueue(server.getShareQrCode(msgId), 1078, msgId, listener);
    }

    public void getShareUrl(MessageListResp params, Response.ResponseListener listener) {
        enqueue(server.getShareUrlFromType(params), REQUEST_SHARE, new QueryRequest(0), listener);
    }

    public void shareMessage(Message message, String userId, int type, Uri uri, Response.ResponseListener listener) {
        MessageResp resp = new MessageResp();
        resp.message = message;
        enqueue(server.getShareUri(resp), REQUEST_SHARE, new QueryRequest(type), listener);
    }

    public void queryGroupQCode(String msgId, String userId, Response.ResponseListener listener) {
        enqueue(server.getGroupQCodeMessageById(msgId), 1063, msgId, listener);
    }

    public void queryGroupsForAppType(String appType, Response.ResponseListener listener) {
        enqueue(server.getGroupsForAppType(appType), 380, appType, listener);
    }

    public void queryLatestDes(String userId, String groupId, Response.ResponseListener listener) {
        enqueue(server.getLatestDes(groupId), 1081, groupId, listener);
    }

    public void requestAppDescriptions(String userId, String groupNumber, Response.ResponseListener listener) {
        enqueue(server.getLatestDescriptions(groupNumber), 1081, groupNumber, listener);
    }

    public void requestAppTodoList(String userId, String groupNumber, long startTime, Response.ResponseListener listener) {
        enqueue(server.getAppTodoList(groupNumber, startTime), 1082, groupNumber, listener);
    }

    /** A meta value of a group (request 9747). */
    public void queryMetaData(String groupId, String metaType, Response.ResponseListener listener) {
        enqueue(server.getMetaDataForType(groupId, metaType), 9747, metaType, listener);
    }

    public void queryMetaDataByUser(String userId, String groupId, String metaType, Response.ResponseListener listener) {
        queryMetaData(groupId, metaType, listener);
    }

    public void syncMetaData(String userId, String groupId, String metaType, Response.ResponseListener listener) {
        queryMetaData(groupId, metaType, listener);
    }

    /** The school's metadata of each key given (request 9748, one reply a key), such as m_notice_type. */
    public void requestMetaData(Response.ResponseListener listener, String schoolId, String... metaTypes) {
        // A group not yet on the device has no school id to ask with (Retrofit rejects a null path).
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        for (String metaType : metaTypes) {
            enqueue(server.getMetaDataForType(schoolId, metaType), 9748, metaType, listener);
        }
    }

    public void queryEssayReadCounts(String userId, String groupNumber, String sectionId, Response.ResponseListener listener) {
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("groupNumber", groupNumber);
        params.put("sectionId", sectionId);
        enqueue(server.getModelEssayReadedCounts(params), 1069, sectionId, listener);
    }

    public void queryTemplateCount(String schoolId, String groupNumber, String userId, String appType,
                                   Response.ResponseListener listener) {
        enqueue(server.getTemlapteMessageCount(schoolId, appType, userId, groupNumber), 1091, appType, listener);
    }

    public void saveTemplate(AppInfo2 template, Response.ResponseListener listener) {
        MessageListResp resp = new MessageListResp();
        resp.template = template;
        enqueue(server.saveMessageTemplate(resp), 1080, template, listener);
    }

    public void saveTemplate(MessageTemplate template, Response.ResponseListener listener) {
        enqueue(server.saveMessageTemplate(template), 1080, template, listener);
    }

    public void saveTemplate(TemplateInfo template, Response.ResponseListener listener) {
        enqueue(server.saveMessageTemplate(template), 1080, template, listener);
    }

    public void recommendMessage(Uri uri, String msgId, String recommend, Long categoryId, String userId,
                                 Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setRecommend(recommend);
        message.setCategoryId(categoryId);
        enqueue(server.recommend(message), 1056, msgId, listener);
    }

    public void reviewRecommend(String msgId, String groupNumber, String refId, String status, int category,
                                String userId, Uri uri, Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setRefId(refId);
        message.setRecommend(status);
        enqueue(server.recommendApprove(message), 1080, new MessageParams(message, userId, uri, category), listener);
    }

    public void modifyDocumentApprovers2(ApprovalResp2 request, String userId, String groupNumber,
                                         Response.ResponseListener listener) {
        enqueue(server.modifyDocumentApprovers(request), REQUEST_UPDATE, groupNumber, listener);
    }

    public void publishHomeworkGrade2(String userId, String groupNumber, boolean notify, HomeworkRecord record,
                                      Response.ResponseListener listener) {
        enqueue(server.publishHomeworkGrade(record), 1075, groupNumber, listener);
    }

    public void publishHomeworkGrade3(String userId, String groupNumber, boolean notify, HomeworkRecord record,
                                      Response.ResponseListener listener) {
        enqueue(server.publishHomeworkGrade(record), 1049, groupNumber, listener);
    }

    public void publishHomeworkChildGrade2(String userId, String groupNumber, boolean notify, HomeworkRecord record,
                                           Response.ResponseListener listener) {
        enqueue(server.publishHomeworkChildGrade(record), 1061, groupNumber, listener);
    }

    public void requestNextHomeworkAnswer(String parentMsgId, String answerMsgId, Response.ResponseListener listener) {
        enqueue(server.getNextHomeWorkAnswer(parentMsgId, answerMsgId), 1069, answerMsgId, listener);
    }

    public void publishVcMessage2(String userId, String groupNumber, Message message, Response.ResponseListener listener) {
        enqueue(server.publishVcMessage(message), 7426, new MessageParams(message, userId, buildGroupUri(groupNumber), 0), listener);
    }

    public void giveGreetingCard(String msgId, Long categoryId, String blessing, String contactId, String userId,
                                 int category, Response.ResponseListener listener) {
        RecordWrap wrap = new RecordWrap();
        wrap.record = new RecordWrap.RecordInfo();
        wrap.record.msgId = msgId;
        wrap.record.userId = contactId;
        wrap.record.categoryId = categoryId == null ? null : String.valueOf(categoryId);
        wrap.record.description = blessing;
        enqueue(server.giveGreetingCardAsPresent(wrap), 1050, msgId, listener);
    }

    public void requestCommuterRecord(String groupNumber, String accountId, Response.ResponseListener listener) {
        enqueue(server.getCommuterRecord(groupNumber), 1062, accountId, listener);
    }

    public void requestCourseBannerList(String userId, Response.ResponseListener listener) {
        enqueue(server.getCourseBannerList(userId), 1110, userId, listener);
    }

    public void loadTagModifyTime(Response.ResponseListener listener) {
        enqueue(server.findTagModifyTime(), 1100, null, listener);
    }

    public void requestPublicQuestionnaireDetail(String userId, String msgId, Response.ResponseListener listener) {
        enqueue(server.getPulicQuestionaireDetail(msgId), REQUEST_QUESTIONNAIRE, msgId, listener);
    }

    public void submitQuestionnaire2(String userId, QuestionInfo info, Response.ResponseListener listener) {
        enqueue(server.submitPublicQuestionnaire(info), 1060, userId, listener);
    }

    /** A teacher appraisal: the participant's target and the option chosen for each question (request 11016). */
    public void submitTeacherAppraisal(QuestionInfo info, Response.ResponseListener listener) {
        enqueue(server.submitTeacherAppaisal(info), 11016, null, listener);
    }

    public void requestSubmitQuestionnaire(String userId, QuestionInfo info, Response.ResponseListener listener) {
        enqueue(server.submitQuestionnaire(info), 1060, info, listener);
    }

    public void submitQuestionnaire(String path, QuestionInfo.Questionnaire questionnaire, String groupId, String msgId,
                                    Uri uri, Response.ResponseListener listener) {
        enqueue(server.submitQuestion(questionnaire), 1060, msgId, listener);
    }

    public void requestPushUncommittedTip(MessageListResp message, Response.ResponseListener listener) {
        enqueue(server.pushUncommittedTip(message), 1097, null, listener);
    }

    public void requestReexamDetail(String msgId, Response.ResponseListener listener) {
        enqueue(server.getReexamDetail(msgId), 1098, msgId, listener);
    }

    public void querySmsReport(String msgId, Response.ResponseListener listener) {
        enqueue(server.getSMSSchoolSendReport(msgId), 1107, msgId, listener);
    }

    public void requestSchoolClassSendReport(String msgId, String groupNumber, Response.ResponseListener listener) {
        enqueue(server.getSMSSchoolClassSendReport(msgId, groupNumber), 1108, msgId, listener);
    }

    public void requestSignFile(String signId, Response.ResponseListener listener) {
        enqueue(server.getSignFileId(signId), 1111, signId, listener);
    }

    public void addSignFile(SignResp sign, String userId, Uri uri, Response.ResponseListener listener) {
        SignDataResp body = new SignDataResp();
        body.setSign(sign);
        enqueue(server.addSignFileId(body), 1102, sign, listener);
    }

    public void requestAppealList(ReviewAppeal appeal, Response.ResponseListener listener) {
        enqueue(server.getAppealList(appeal.getMsgId()), 1113, appeal, listener);
    }

    public void queryReviewPersons(ReviewAppeal appeal, Response.ResponseListener listener) {
        enqueue(server.getAppealApprovers(appeal.getMsgId()), 1113, appeal, listener);
    }

    private AppealReq appealReq(ReviewAppeal appeal) {
        AppealReq req = new AppealReq();
        req.setAppeal(appeal);
        return req;
    }

    public void requestApproveAppeal(ReviewAppeal appeal, String userId, Uri uri, Response.ResponseListener listener) {
        enqueue(server.approveAppealEvent(appealReq(appeal)), 1116, appeal, listener);
    }

    public void approveAppeal2(ReviewAppeal appeal, String userId, Uri uri, Response.ResponseListener listener) {
        enqueue(server.approveAppeal(appealReq(appeal)), 1114, appeal, listener);
    }

    public void sendReviewAppeal(Message message, ReviewAppeal appeal, String userId, Uri uri,
                                 Response.ResponseListener listener) {
        enqueue(server.eventAppeal(appealReq(appeal)), REQUEST_SEND, new MessageParams(message, userId, uri, 0), listener);
    }

    public void sendStudentReviewAppeal(Message message, ReviewAppeal appeal, String userId, Uri uri,
                                        Response.ResponseListener listener) {
        enqueue(server.reviewAppeal(appealReq(appeal)), REQUEST_SEND, new MessageParams(message, userId, uri, 0), listener);
    }

    /** A page of a group's pictures (request 1025); a page request carries its page as the code. */
    public void loadGroupImages(String groupId, String groupNumber, Integer page, Response.ResponseListener listener) {
        enqueue(server.getGroupImages(groupNumber, page), 1025, new CodeCallback(page), listener);
    }

    /** Renames a picture of the time line (request 1117). */
    public void sendRoleMessage(String groupNumber, Long msgId, String userId, String msgType, Long mediaId, String title,
                                int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(msgId);
        message.setGroupId(groupNumber);
        message.setType(msgType);
        Media media = new Media();
        media.setId(mediaId);
        media.setFileName(title);
        List<Media> medias = new ArrayList<>();
        medias.add(media);
        message.setMedias(medias);
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.updateTimelineFileName(pair), 1117, new MessageParams(message, userId, uri, category), listener);
    }

    /** Removes pictures from a message (request 1118). */
    public void deleteMedias(String groupNumber, String msgId, String userId, String msgType, ArrayList<Media> medias,
                             int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        message.setMedias(medias);
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueue(server.deleteTimelineFile(pair), 1118, new MessageParams(message, userId, uri, category), listener);
    }

    public void submitScore(String msgId, String groupNumber, int score, String comment, String userId, String url,
                            Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setScore(Integer.valueOf(score));
        message.setRemark(comment);
        message.setExtension(url);
        updateGroupMessageWithUri(message, userId, 0, listener, buildGroupUri(groupNumber));
    }

    // ---- names used by the message detail and resource screens -------------------------------

    public static Uri getRelationUri(String groupNumber) {
        return getMemberTopicUri(groupNumber);
    }

    public static Uri getExtensionUri(String groupNumber) {
        return buildTopicUri(groupNumber);
    }

    public static Uri getMessageDetailUri(String groupNumber, String msgId) {
        return buildSingleUri(groupNumber, msgId);
    }

    public static String appendUserId(String url, String userId) {
        return buildNewsUrl(url, userId);
    }

    public Call loadMessageDetail(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getMessageById(msgId);
        Message message = new Message();
        message.setGroupId(groupNumber);
        enqueue(call, REQUEST_MESSAGE_DETAIL, new MessageParams(message, userId, buildGroupUri(groupNumber), 0), listener);
        return call;
    }

    public void transmitMessage(String groupNumber, String key, String userId, GroupRelationInfo member, String msgType,
                                int category, Response.ResponseListener listener, Uri uri) {
        forwardToMember(groupNumber, key, userId, member, msgType, category, listener, uri);
    }

    public void scoreMessage(String msgId, String groupNumber, int score, String comment, String userId, String url,
                             Response.ResponseListener listener) {
        submitScore(msgId, groupNumber, score, comment, userId, url, listener);
    }

    public void operateMessage(String groupNumber, String msgId, String userId, String action, String msgType,
                               int category, Response.ResponseListener listener, Uri uri) {
        submitApproval(groupNumber, msgId, userId, action, msgType, category, listener, uri);
    }

    /** An agree or refuse action on a message published with a type (see {@link #operateMessage}). */
    public void publishMessage(String groupNumber, String msgId, String userId,
                               cn.soldalix.groups.logic.model.MessageItem.PublishType publishType, String action,
                               String msgType, int category, Response.ResponseListener listener, Uri uri) {
        operateMessage(groupNumber, msgId, userId, action, msgType, category, listener, uri);
    }

    /** An action on a message that carries a link and its summary (request {@link #REQUEST_UPDATE}). */
    public void operateMessageWithLink(String groupNumber, String msgId, String userId, String link, String summary,
                                       String msgType, int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        message.setExtension(link);
        message.setContent(summary);
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    public void removeReply(String replyId, String groupNumber, String msgId, String userId,
                            Response.ResponseListener listener) {
        deleteReply(getReplyUri(groupNumber), replyId, groupNumber, userId, null, listener);
    }

    // ---- resources ---------------------------------------------------------------------------

    /** A page of resources matching the request's fields (request 1052). */
    public void loadResources(String userId, Integer cursor, ResourceRequest request, Response.ResponseListener listener) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        com.google.gson.JsonObject fields = JsonUtils.getGson().toJsonTree(request).getAsJsonObject();
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : fields.entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        }
        if (cursor != null) {
            params.put("cursor", String.valueOf(cursor));
        }
        enqueue(server.queryResources(params), 1052, request, listener);
    }

    /** Publishes a resource to a group (request 1051). */
    public void shareToGroup(String userId, String groupId, ResourceRequest request, Response.ResponseListener listener) {
        request.setGroupId(groupId);
        enqueue(server.publishResource(request), 1051, request, listener);
    }

    public void deleteResource(String userId, String id, Response.ResponseListener listener) {
        enqueue(server.deleteResource(id), 1053, id, listener);
    }

    public void sendVcMessage(Message message, String userId, boolean showStatus, Response.ResponseListener listener) {
        enqueue(server.publishVcMessage(message), REQUEST_SEND,
                new MessageParams(message, userId, buildGroupUri(message.getGroupId()), 0), listener);
    }

    // ---- actions of the message list's menus -------------------------------------------------

    /** The share info of a message (request {@link #REQUEST_SHARE}); type 10 asks for its QR code. */
    public void requestShareInfo(Message message, String userId, int type, Uri uri, Response.ResponseListener listener) {
        shareMessage(message, userId, type, uri, listener);
    }

    public Call requestLinkInfo(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, groupNumber, userId, listener);
    }

    public Call queryApprovalMessage(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        return loadGroupMessageById(msgId, groupNumber, userId, listener);
    }

    public void queryQuestionDetail(String userId, String msgId, Response.ResponseListener listener) {
        requestQuestionnaireDetail(userId, msgId, listener);
    }

    public static String appendUserParam(String url, String userId) {
        return buildNewsUrl(url, userId);
    }

    /** A message's status (its title as the action) goes out as an update (request {@link #REQUEST_UPDATE}). */
    public void submitMessageStatus(String groupNumber, String msgId, String userId, String msgType, String status,
                                    int category, Response.ResponseListener listener, Uri uri) {
        submitApproval(groupNumber, msgId, userId, status, msgType, category, listener, uri);
    }

    /** Approves or denies an option of a message: the option travels as JSON in the extension. */
    public void submitOptionApproval(String groupNumber, String msgId, String userId, Object option, String action,
                                     String categoryId, int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setAction(action);
        message.setExtension(option == null ? null : JsonUtils.getGson().toJson(option));
        message.setCategoryId(toLong(categoryId));
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    /** Feedback on a promoted message. */
    public void submitFeedback(String groupNumber, String msgId, String userId, String promotionId, String type,
                               String feedbackType, int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setRefId(promotionId);
        message.setType(type);
        message.setAction(feedbackType);
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    /** Answers a question message with the chosen answer type, as an update of the message. */
    public void submitQuestionAnswer(String groupNumber, String msgId, String userId, QuestionInfo.Type type, int category,
                                     Response.ResponseListener listener, Uri uri, String msgType) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        message.setAction(type.getCode());
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    /** Pins a message ({@code isTop} 1) or unpins it (0). */
    public void setMessageTop(String groupNumber, String msgId, String userId, int isTop, String msgType, String topType,
                              int category, Response.ResponseListener listener, Uri uri) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        message.setType(msgType);
        message.setIsTop(Integer.valueOf(isTop));
        message.setTopType(topType);
        updateGroupMessageWithUri(message, userId, category, listener, uri != null ? uri : buildGroupUri(groupNumber));
    }

    public void recommendToVscreen(String groupId, String msgId, String recommend, Long categoryId, String userId,
                                   Response.ResponseListener listener) {
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupId);
        message.setRecommend(recommend);
        message.setCategoryId(categoryId);
        enqueue(server.recommend(message), 1080, msgId, listener);
    }

    /** Publishes a message as a resource of groups (request 1051). */
    public void publishResource(String userId, Long msgId, String type, String groupIds, String mediaType,
                                String groupNumber, List<String> numbers, Response.ResponseListener listener) {
        ResourceRequest request = new ResourceRequest();
        request.setId(msgId);
        request.setType(type);
        request.setGroupId(groupIds);
        request.setMediaType(mediaType);
        request.setRefId(groupNumber);
        enqueue(server.publishResource(request), 1051, numbers, listener);
    }

    /** Marks a message read or unread on the server and in its table. */
    public void updateReadStatus(String groupNumber, String msgId, String userId, int status, int category, Uri uri,
                                 Response.ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("readed", status);
        Uri table = uri != null ? uri : buildGroupUri(groupNumber);
        getContext().getContentResolver().update(table, values, "msgId=? AND userId=?", new String[]{msgId, userId});
        notifyUriChange(getContext(), table);
        MsgReadInfo info = new MsgReadInfo();
        info.setMsgId(msgId);
        info.setUserId(userId);
        Message message = new Message();
        message.setId(toLong(msgId));
        message.setGroupId(groupNumber);
        enqueue(server.markMessageReaded(info), 1040, new MessageParams(message, userId, table, category), listener);
    }

    /** Asks for the newest message mark (ts) of a person in a group; the reply comes as request 1045. */
    public void queryMessageMid(String groupNumber, String type, String userId, Response.ResponseListener listener) {
        enqueue(server.getMessageMid(new MessageMidResp.Request(groupNumber, type, userId)), 1045, null, listener);
    }

    public void recordView(ViewRecord record, Response.ResponseListener listener) {
        enqueue(server.recordView(record), 1045, null, listener);
    }

    /** Removes a message from its group's table for good; true when a row went. */
    public static boolean dismissForever(Context context, String groupNumber, String msgId, String userId) {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return false;
        }
        Uri table = buildGroupUri(groupNumber);
        int n = context.getContentResolver().delete(table, "msgId=? AND userId=?", new String[]{msgId, userId});
        if (n > 0) {
            notifyUriChange(context, table);
        }
        return n > 0;
    }

    // ---- likes: the local row flips at once, the server follows -----------------------------

    /**
     * Flips the like of a message in its table under {@code uri} ("isP" 1 or 0, "lc" the count) and
     * sends it to the server under {@code requestId}. Returns the new state, or null when the
     * message has no local row.
     */
    public LikeResult toggleLike(String msgId, String groupNumber, String userId, int sendType, Uri uri,
                                 Response.ResponseListener listener, int requestId) {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return null;
        }
        Uri table = uri != null ? uri : buildGroupUri(groupNumber);
        android.content.ContentResolver resolver = getContext().getContentResolver();
        boolean liked;
        int count;
        android.database.Cursor c = resolver.query(table, new String[]{"isP", "lc"}, "msgId=? AND userId=?",
                new String[]{msgId, userId}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                liked = false;
                count = 0;
            } else {
                liked = "1".equals(c.getString(0));
                count = c.isNull(1) ? 0 : c.getInt(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        boolean now = !liked;
        count = Math.max(0, count + (now ? 1 : -1));
        ContentValues values = new ContentValues();
        values.put("isP", now ? "1" : "0");
        values.put("lc", count);
        resolver.update(table, values, "msgId=? AND userId=?", new String[]{msgId, userId});
        notifyUriChange(getContext(), table);

        ContactData praise = new ContactData();
        praise.setMsgId(toLong(msgId));
        praise.setIsPraise(Integer.valueOf(now ? 1 : 0));
        PraiseContainer body = new PraiseContainer();
        body.setPraise(praise);
        LikeResult result = new LikeResult(now, count);
        enqueue(server.like(body), requestId, result, listener);
        return result;
    }

    public Flag likeMessage(String msgId, String groupNumber, String userId, int sendType, Uri uri,
                            Response.ResponseListener listener) {
        LikeResult r = toggleLike(msgId, groupNumber, userId, sendType, uri, listener, REQUEST_LIKE);
        return r == null ? null : new Flag(r.isLiked());
    }

    public PraiseResult praise(String msgId, String groupNumber, String userId, int sendType, Uri uri,
                               Response.ResponseListener listener) {
        LikeResult r = toggleLike(msgId, groupNumber, userId, sendType, uri, listener, REQUEST_LIKE);
        return r == null ? null : new PraiseResult(r.isLiked(), r.getCount());
    }

    // ---- local store -------------------------------------------------------------------------

    /**
     * Stores messages of a list in {@code uri} (their group's table when null) and returns whether
     * anything was written.
     */
    public Toggle buildMessageQuery(List<Message> messages, String userId, Uri uri, Object unused, Uri memberUri,
                                    Uri replyUri, Uri attachmentUri, boolean clear, boolean notifyOnly,
                                    boolean markRead, boolean notify, Object extra) {
        if (messages == null || messages.isEmpty() || StringUtils.isEmpty(userId)) {
            return new Toggle(false);
        }
        if (uri == null) {
            saveReceivedMessages(messages, userId);
            return new Toggle(true);
        }
        boolean changed = false;
        boolean topic = uri.getPath() != null && uri.getPath().startsWith("/ntf/");
        android.content.ContentResolver resolver = getContext().getContentResolver();
        for (Message m : messages) {
            if (m.getId() == null) {
                continue;
            }
            String msgId = String.valueOf(m.getId());
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("msgId", msgId);
            values.put("refId", m.getRefId());
            // A group's notices (its topic table) are kept by group number, unread (ls -10).
            values.put("gNo", topic ? uri.getLastPathSegment() : m.getGroupId());
            values.put("type", m.getType());
            values.put("cTime", m.getCreateTime() != null ? m.getCreateTime() : String.valueOf(System.currentTimeMillis()));
            values.put("content", m.getContent());
            values.put("title", m.getTitle());
            values.put("ls", topic ? -10 : 0);
            values.put("fun", m.getFromUserName());
            values.put("fua", m.getFromUserAvatar());
            values.put("fuId", m.getFromUserId() == null ? null : String.valueOf(m.getFromUserId()));
            values.put("pMsgId", m.getParentId() == null ? null : String.valueOf(m.getParentId()));
            values.put("ex", m.getExtra());
            values.put("et", m.getEventType());
            values.put("mType", m.getMsgType());
            values.put("status", m.getStatus());
            values.put("mJson", JsonUtils.getGson().toJson(m));
            resolver.delete(uri, "msgId=? AND userId=?", new String[]{msgId, userId});
            changed |= resolver.insert(uri, values) != null;
        }
        if (changed && notify) {
            notifyUriChange(getContext(), uri);
        }
        return new Toggle(changed);
    }

    public void fetchMessageAttachments(String groupNumber, List<Message> messages) {
        if (messages == null) {
            return;
        }
        for (Message m : messages) {
            if (m.getGroupId() == null) {
                m.setGroupId(groupNumber);
            }
        }
        saveReceivedMessages(messages, UserInfo.getInstance().getUserId());
    }

    /** Stores replies in a reply table, replacing the ones of the same message when {@code clear}. */
    public static void saveReplies(Context context, List<Reply> replies, String userId, Uri uri, boolean clear) {
        if (replies == null || uri == null || StringUtils.isEmpty(userId)) {
            return;
        }
        android.content.ContentResolver resolver = context.getContentResolver();
        java.util.HashSet<String> cleared = new java.util.HashSet<>();
        for (Reply r : replies) {
            if (r.getId() == null) {
                continue;
            }
            String mId = r.getParentId() != null ? String.valueOf(r.getParentId()) : r.msgId == null ? null : String.valueOf(r.msgId);
            if (clear && mId != null && cleared.add(mId)) {
                resolver.delete(uri, "mId=? AND userId=?", new String[]{mId, userId});
            }
            String rId = String.valueOf(r.getId());
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("rId", rId);
            values.put("mId", mId);
            values.put("fuId", r.getFromUserId() == null ? null : String.valueOf(r.getFromUserId()));
            values.put("fun", r.getUserName());
            values.put("fua", r.getAvatar());
            values.put("content", r.getContent());
            values.put("refId", r.getRefId());
            values.put("ls", 0);
            resolver.delete(uri, "rId=? AND userId=?", new String[]{rId, userId});
            resolver.insert(uri, values);
        }
        notifyUriChange(context, uri);
    }

    /**
     * Saves a reply made on this device in its group's reply table (or {@code uri}) with local
     * state -10 (waiting to send) and returns the stored row, whose local id the sender picks it
     * up by; null when it has no group or nobody is signed in.
     */
    public static ContentQueries.ReceiptRecord saveLocalReply(Context context, Reply reply, String userId, Uri uri) {
        // Some replies carry their group's number as groupId (a sport message's reply).
        String groupNumber = StringUtils.isEmpty(reply.getGroupNumber()) ? reply.getGroupId() : reply.getGroupNumber();
        if (StringUtils.isEmpty(userId) || (uri == null && StringUtils.isEmpty(groupNumber))) {
            return null;
        }
        if (StringUtils.isEmpty(reply.getRefId())) {
            reply.setRefId(getMessage());
        }
        Uri table = uri != null ? uri : getReplyUri(groupNumber);
        ContentQueries.ReceiptRecord row = new ContentQueries.ReceiptRecord();
        row.setRecordId(reply.getId() != null ? String.valueOf(reply.getId()) : reply.getRefId());
        Long msgId = reply.getMessageId() != null ? reply.getMessageId() : reply.getParentId();
        row.setMessageId(msgId == null ? null : String.valueOf(msgId));
        row.setGroupNo(groupNumber);
        row.setFromUserId(userId);
        row.setFromUserName(reply.getUserName());
        row.setFromUserAvatar(reply.getAvatar());
        row.setContent(reply.getContent());
        row.setRefId(reply.getRefId());
        row.setCreateTime(System.currentTimeMillis());
        row.setState(-10);
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        row.putValues(values);
        Uri inserted = context.getContentResolver().insert(table, values);
        if (inserted == null) {
            return null;
        }
        try {
            row.setId(android.content.ContentUris.parseId(inserted));
        } catch (RuntimeException e) {
            // A provider that answers without the row id leaves the local id unset.
        }
        notifyUriChange(context, table);
        return row;
    }

    public static void deleteLocalReply(Context context, Uri uri, String groupNumber, Object replyId, Object msgId,
                                        String userId) {
        if (uri == null || replyId == null || StringUtils.isEmpty(userId)) {
            return;
        }
        context.getContentResolver().delete(uri, "rId=? AND userId=?", new String[]{String.valueOf(replyId), userId});
        notifyUriChange(context, uri);
    }

    /** Removes the notices of a message from a group's notice list. */
    public static void deleteNotifyListByMsgId(Context context, String groupNumber, String msgId, String userId) {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return;
        }
        Uri uri = Uri.withAppendedPath(ContentUris2.NotifyTable.CONTENT_URI, String.valueOf(groupNumber));
        context.getContentResolver().delete(uri, "(msgId=? OR pMsgId=?) AND userId=?", new String[]{msgId, msgId, userId});
        notifyUriChange(context, uri);
    }

    /** Stores the state of a live message ("status") in its group's table. */
    public static void updateMessageStatus(Context context, Uri uri, String groupNumber, String msgId, String userId,
                                           String status) {
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return;
        }
        Uri table = uri != null ? uri : buildGroupUri(groupNumber);
        ContentValues values = new ContentValues();
        values.put("status", status);
        context.getContentResolver().update(table, values, "msgId=? AND userId=?", new String[]{msgId, userId});
        notifyUriChange(context, table);
    }

    public static void reportViewerExit(Context context, Uri uri, String groupNumber, String msgId, String userId,
                                        String status) {
        updateMessageStatus(context, uri, groupNumber, msgId, userId, status);
    }

    // ---- uris and types ----------------------------------------------------------------------

    public static Uri getSendUri(String groupNumber) {
        return buildGroupUri(groupNumber);
    }

    public static Uri getReadUri(String groupNumber) {
        return getMemberUri(groupNumber);
    }

    public static Uri getItemUri(String groupNumber) {
        return buildTopicUri(groupNumber);
    }

    public static Uri getMessageItemUri(String groupNumber, String msgId) {
        return buildSingleUri(groupNumber, msgId);
    }

    /** Adds the user to a news page's address. */
    public static String buildNewsUrl(String url, String userId) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(userId)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "userId=" + Uri.encode(userId);
    }

    /** Message types shown as cards (greeting cards, meetings, activities). */
    public static boolean isCardType(String type) {
        return "1050".equals(type) || "1054".equals(type) || "1032".equals(type);
    }

    /** Message types whose header hides the feed row (notices and system messages). */
    public static boolean isHideFeedType(String type) {
        return StringUtils.isEmpty(type) || "0".equals(type) || "1006".equals(type);
    }

    /** Whether a message of this type takes replies: all but notices and system messages. */
    public static boolean supportsReply(String type) {
        return !isHideFeedType(type);
    }

    // ---- what requests carry -----------------------------------------------------------------

    /**
     * The data of a message list request: the request's message params (the query, the user,
     * where it is shown and the list mode), with the list's sequence number and page.
     */
    public static class RequestTag extends MessageParams {
        private final int sequence;

        public RequestTag(Message message, String userId, int sequence, int listMode, Uri uri, Integer page) {
            super(message, userId, uri, listMode);
            this.sequence = sequence;
            if (page != null) {
                setPage(page);
            }
        }

        public int getSequence() {
            return sequence;
        }

        public int getListMode() {
            return getCategory();
        }
    }

    public static class QueryRequest {
        private final int type;

        public QueryRequest(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class CodeCallback {
        private final Integer code;

        public CodeCallback(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }
    }

    public static class ReplyRequestData {
        private final String msgId;
        private final Integer pageNo;

        public ReplyRequestData(String msgId, Integer pageNo) {
            this.msgId = msgId;
            this.pageNo = pageNo;
        }

        public String getMsgId() {
            return msgId;
        }

        public Integer getPageNo() {
            return pageNo;
        }
    }

    /** A reply sent to a course, with the text and the table that keeps it. */
    public static class ReplyParams {
        private Reply reply;
        private String content;
        private Uri uri;

        public Reply getReply() {
            return reply;
        }

        public void setReply(Reply reply) {
            this.reply = reply;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Uri getUri() {
            return uri;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }

    /** A scored message and where the score came from. */
    public static class EncourageParams {
        private Message message;
        private int context;

        public EncourageParams(Message message, int context) {
            this.message = message;
            this.context = context;
        }

        public Message getMessage() {
            return message;
        }

        public int getContext() {
            return context;
        }
    }

    public static class LikeResult {
        private final boolean liked;
        private final int count;

        public LikeResult(boolean liked, int count) {
            this.liked = liked;
            this.count = count;
        }

        public boolean isLiked() {
            return liked;
        }

        public int getCount() {
            return count;
        }
    }

    public static class PraiseResult {
        private final boolean praised;
        private final int count;

        public PraiseResult(boolean praised, int count) {
            this.praised = praised;
            this.count = count;
        }

        public boolean isPraised() {
            return praised;
        }

        public int getCount() {
            return count;
        }
    }

    public static class Flag {
        private final boolean enabled;

        public Flag(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Toggle {
        private final boolean changed;

        public Toggle(boolean changed) {
            this.changed = changed;
        }

        public boolean hasChanges() {
            return changed;
        }

        public boolean isEnabled() {
            return changed;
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

        /** The group of the message; null without a message. */
        public String getGroupId() {
            return message == null ? null : message.getGroupId();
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
