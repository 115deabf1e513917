package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.NotificationInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The unread marks of the local store (table Unread, content://AUTHORITY/ur): a system message
 * saved into a topic table gets one, and loses it when the message goes. The summary of these
 * marks reaches the pages as a {@link MessageSummaryResult}.
 */
public final class UnreadStatistics {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ContentUris2.baseUri, "ur");

    private UnreadStatistics() {
    }

    /**
     * Adds to {@code operations} the insert of the unread mark of a message whose topic row holds
     * {@code values} (msgId, refId, type and gNo as the topic table names them).
     */
    public static void addUnread(Context context, NotificationInfo info, ContentQueries.MessageStatusRecord record,
                                 ArrayList<ContentProviderOperation> operations, String userId, ContentValues values) {
        String msgId = values.getAsString("msgId");
        if (StringUtils.isEmpty(msgId) && info.getId() != null) {
            msgId = String.valueOf(info.getId());
        }
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(userId)) {
            return;
        }
        String groupNumber = values.getAsString("gNo");
        record.setMsgId(msgId);
        record.setGNo(groupNumber);
        record.setSt(0);
        ContentValues unread = new ContentValues();
        unread.put("userId", userId);
        unread.put("msgId", msgId);
        unread.put("refId", values.getAsString("refId"));
        unread.put("type", values.getAsString("type"));
        unread.put("gno", groupNumber);
        unread.put("st", 0);
        unread.put("content", info.getTitle());
        unread.put("ct", info.getCreateTime());
        operations.add(ContentProviderOperation.newInsert(CONTENT_URI).withValues(unread).build());
    }

    /** Adds to {@code operations} the delete of the unread mark of a message of a type. */
    public static void removeUnread(Context context, String type, String msgId,
                                    ArrayList<ContentProviderOperation> operations, String userId) {
        operations.add(ContentProviderOperation.newDelete(CONTENT_URI)
                .withSelection("userId=? AND type=? AND msgId=?", new String[]{userId, type, msgId})
                .build());
    }

    /** The unread counts of the user: all of them and per group number. */
    public static class MessageSummaryResult {
        private final int total;
        private final Map<String, Integer> counts;

        public MessageSummaryResult(int total, Map<String, Integer> counts) {
            this.total = total;
            this.counts = counts == null ? Collections.<String, Integer>emptyMap() : new HashMap<>(counts);
        }

        public int getTotal() {
            return total;
        }

        public int getCount(String groupNumber) {
            Integer count = counts.get(groupNumber);
            return count == null ? 0 : count.intValue();
        }
    }
}
