/*
 * Turns the MQTT client's cached pushes into stored messages. Each entry's JSON is a single
 * message object or an array of them, and each is parsed into a Message. The whole batch is saved
 * once through MessageManager under the given user. Each distinct group then gets one refresh
 * broadcast, and the notification helper gets the full batch last. An empty batch stops before any
 * of these steps.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import com.google.gson.JsonElement;

import java.util.ArrayList;

import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.mqtt.MqttManager;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * Takes the pushes that the MQTT client kept in its cache file: each payload is a message (or a
 * list of them) in JSON. They are stored in their groups' tables, the lists of those groups are
 * told, and the notification helper raises the notices.
 */
public class MessageCacheStore {

    private final Context context;
    private CoreService.ServiceCallbackInvoker callbackInvoker;

    public MessageCacheStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallbackInvoker(CoreService.ServiceCallbackInvoker invoker) {
        this.callbackInvoker = invoker;
    }

    public void handleCachedMessages(ArrayList<MqttManager.CacheEntry> entries, String userId) {
        ArrayList<Message> messages = new ArrayList<>();
        for (MqttManager.CacheEntry entry : entries) {
            JsonElement element = entry.getElement();
            if (element == null || element.isJsonNull()) {
                continue;
            }
            // A parse failure drops only the rest of this entry: messages already taken from
            // earlier elements of the same array stay in the batch.
            try {
                if (element.isJsonArray()) {
                    for (JsonElement e : element.getAsJsonArray()) {
                        addMessage(messages, e);
                    }
                } else {
                    addMessage(messages, element);
                }
            } catch (RuntimeException e) {
                FileLogger.errorWithThrowable("MessageCacheStore", "bad push " + entry.getTopic(), e);
            }
        }
        // With nothing parsed, nothing is stored, broadcast or notified.
        if (messages.isEmpty()) {
            return;
        }
        MessageManager.getInstance(context).saveReceivedMessages(messages, userId);
        // One refresh per distinct group: messages of groups A, A, B send two broadcasts. Messages
        // with a null group id send none.
        java.util.HashSet<String> groups = new java.util.HashSet<>();
        for (Message m : messages) {
            if (m.getGroupId() != null && groups.add(m.getGroupId())) {
                MessageManager.sendRefreshMessageList(context, m.getGroupId());
            }
        }
        NotificationHelper.getInstance(context).handleMessages(messages);
    }

    private static void addMessage(ArrayList<Message> out, JsonElement element) {
        // Strings, numbers and nested arrays are skipped silently. A null result from Gson is not
        // added.
        if (element.isJsonObject()) {
            Message m = JsonUtils.getGson().fromJson(element, Message.class);
            if (m != null) {
                out.add(m);
            }
        }
    }
}
