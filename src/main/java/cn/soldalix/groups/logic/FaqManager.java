package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import cn.soldalix.groups.logic.api.IMServer;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The help questions (FAQ) and the chat (IM) messages: it loads the FAQ list, stores chat
 * messages in per-group IM tables and hands call events to the call screen.
 */
public class FaqManager extends BaseManager {

    /** Request id of the FAQ list. */
    public static final int REQUEST_FAQS = 2307;

    /** Broadcast with a call's status message (extra "message", a message in JSON). */
    public static final String ACTION_CALL_EVENT = "cn.soldalix.school.action.CALL_EVENT";

    private static FaqManager instance;

    private final IMServer server;
    private MessageListResp cachedFaqs;

    private FaqManager(Context context) {
        super(context);
        server = createServer(IMServer.class);
    }

    public static synchronized FaqManager getInstance(Context context) {
        if (instance == null) {
            instance = new FaqManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the FAQ list; a list already loaded is handed back at once unless {@code refresh}.
     */
    public void requestFaqs(boolean refresh, Response.ResponseListener listener) {
        MessageListResp cached = cachedFaqs;
        if (!refresh && cached != null && listener != null) {
            Response response = new Response();
            response.setRequestInfo(new cn.soldalix.groups.logic.transport.http.base.Request(REQUEST_FAQS));
            response.setData(cached);
            listener.onResponse(response);
            return;
        }
        enqueueRequest(server.getFaqList(new HashMap<String, String>()), REQUEST_FAQS, null, listener);
    }

    /** Sends a chat message through the IM route (/im/chat.json); the reply holds it as kept. */
    public void publishChat(Message message, int requestId, Response.ResponseListener listener) {
        MessagePair pair = new MessagePair();
        pair.setMessage(message);
        enqueueRequest(server.publish(pair), requestId, null, listener);
    }

    public void refresh(Context context) {
        requestFaqs(true, null);
    }

    public void clearCache() {
        cachedFaqs = null;
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (response.getRequestInfo() != null && response.getRequestInfo().getRequestId() == REQUEST_FAQS
                && response.getData() instanceof MessageListResp
                && ((MessageListResp) response.getData()).getCode() == 1) {
            cachedFaqs = (MessageListResp) response.getData();
        }
    }

    /** The IM table of a group: "IMMsg" and the last two characters of its number. */
    public static String buildTableName(String groupNumber) {
        if (groupNumber == null || (groupNumber = groupNumber.trim()).length() < 1) {
            return null;
        }
        return "IMMsg" + (groupNumber.length() < 2 ? groupNumber : groupNumber.substring(groupNumber.length() - 2));
    }

    public static String getTableName(String groupNumber) {
        return buildTableName(groupNumber);
    }

    /**
     * Whether notices of a source are raised for a user ({@link Constants.ToggleState}); on
     * unless the user turned them off.
     */
    public static Integer getRemindState(Context context, String sourceName, String userId, String id) {
        return context.getSharedPreferences("remind_state_" + StringUtils.safe(userId), Context.MODE_PRIVATE)
                .getInt(StringUtils.safe(sourceName), Constants.ToggleState.on);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_CALL_EVENT));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Saves chat messages into their groups' IM tables for the current user.
     */
    public void saveMessages(List<Message> messages, String groupType, Object unused1, Object unused2) {
        String userId = UserInfo.getInstance().getUserId();
        if (messages == null || StringUtils.isEmpty(userId)) {
            return;
        }
        for (Message m : messages) {
            String groupNumber = m.getGroupId();
            if (StringUtils.isEmpty(groupNumber) || m.getId() == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("msgId", String.valueOf(m.getId()));
            values.put("refId", m.getRefId());
            values.put("gno", groupNumber);
            values.put("sType", groupType);
            values.put("type", m.getType());
            values.put("content", m.getContent());
            values.put("title", m.getTitle());
            values.put("rTime", m.getCreateTime());
            values.put("mJson", m.getMsgJson());
            if (m.getFromUserId() != null) {
                values.put("fuId", String.valueOf(m.getFromUserId()));
            }
            values.put("fun", m.getFromUserName());
            values.put("fua", m.getFromUserAvatar());
            Uri uri = Uri.withAppendedPath(ContentUris2.baseUri, "im/gno/" + Uri.encode(groupNumber));
            // A message fetched again replaces the one stored.
            getContext().getContentResolver().delete(uri, "userId=? AND msgId=?",
                    new String[]{userId, String.valueOf(m.getId())});
            getContext().getContentResolver().insert(uri, values);
        }
    }

    /**
     * One question of the help list.
     */
    public interface FaqItem {
        Long getId();

        String getKey();

        String getUrl();

        String getExtension();
    }
}
