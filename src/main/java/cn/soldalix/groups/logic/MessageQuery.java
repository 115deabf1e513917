package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.MessageItem;

import java.util.ArrayList;

/**
 * Queries on a group's stored messages that the message list needs besides the page itself, and
 * the callbacks through which a message loader reports to its screen.
 */
public final class MessageQuery {

    private MessageQuery() {
    }

    /** Told the number of messages a load read. */
    public interface CountCallback {
        default void onMessageCount(int count) {
        }
    }

    /** Asked whether a loaded message stays in the list. */
    public interface FilterCallback {
        default boolean acceptMessage(MessageItem item) {
            return true;
        }
    }

    /** Told when a load finished, with the page read. */
    public interface LoadCallback {
        default void onMessagesRead(ArrayList<MessageItem> items) {
        }
    }

    /**
     * Appends " AND type IN (...)" for the types, or " AND (type NOT IN (...) OR type IS NULL)"
     * for the excluded types, and their values to args.
     */
    static void appendTypes(StringBuilder sb, ArrayList<String> args, String[] types, String[] excludeTypes) {
        if (types != null && types.length > 0) {
            sb.append(" AND type");
            ContentQueries.appendInClause(types.length, sb);
            for (String t : types) {
                args.add(t);
            }
        } else if (excludeTypes != null && excludeTypes.length > 0) {
            sb.append(" AND (type NOT");
            ContentQueries.appendInClause(excludeTypes.length, sb);
            sb.append(" OR type IS NULL)");
            for (String t : excludeTypes) {
                args.add(t);
            }
        }
    }

    /**
     * The create time of the newest stored message of the group at or before time, among the
     * given types (or all but the excluded ones), or -1 when there is none.
     */
    public static long findLatestTime(Context context, Uri uri, String groupNumber, String msgId, long time,
                                      String userId, String[] excludeTypes, String[] types) {
        StringBuilder sb = new StringBuilder("gNo=? AND userId=? AND cTime<=?");
        ArrayList<String> args = new ArrayList<String>();
        args.add(groupNumber);
        args.add(userId);
        args.add(String.valueOf(time));
        if (msgId != null) {
            sb.append(" AND msgId!=?");
            args.add(msgId);
        }
        appendTypes(sb, args, types, excludeTypes);
        sb.append(" AND status NOT IN ('d','h')");
        Cursor cursor = ContentQueries.queryContentSorted(context, uri, new String[]{"cTime"}, sb.toString(),
                args.toArray(new String[args.size()]), "cTime DESC LIMIT 1");
        return ContentQueries.getFirstLongOrDefault(cursor, -1L);
    }
}
