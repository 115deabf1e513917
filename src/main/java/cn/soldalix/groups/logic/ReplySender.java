package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Sends replies that were saved on this device first (see MessageManager.saveLocalReply): the
 * row is read back by its local id and goes out as a reply of its message.
 */
public final class ReplySender {

    private static ReplySender instance;

    private final Context context;

    private ReplySender(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReplySender getInstance(Context context) {
        if (instance == null) {
            instance = new ReplySender(context);
        }
        return instance;
    }

    /** Sends the reply stored under {@code localId} in the group's reply table; nothing when it is gone. */
    public void send(long localId, String groupNumber, String userId) {
        Uri table = MessageManager.getReplyUri(groupNumber);
        Cursor c = context.getContentResolver().query(table, new String[]{"mId", "content", "refId"},
                "_id=? AND userId=?", new String[]{String.valueOf(localId), userId}, null);
        Reply reply = null;
        try {
            if (c != null && c.moveToFirst()) {
                reply = new Reply();
                String msgId = c.getString(0);
                if (!StringUtils.isEmpty(msgId)) {
                    reply.setParentId(Long.valueOf(msgId));
                    reply.setMessageId(Long.valueOf(msgId));
                }
                reply.setContent(c.getString(1));
                reply.setRefId(c.getString(2));
                if (userId != null && userId.matches("\\d+")) {
                    reply.setFromUserId(Long.valueOf(userId));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (reply != null) {
            MessageManager.getInstance(context).sendReply(reply, userId, null);
        }
    }
}
