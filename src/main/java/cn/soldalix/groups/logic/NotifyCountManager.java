package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.DbHelper;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The notice counts of the groups, read from the local store: the unread rows of the Notify table
 * (the group notices) and the unread marks of the Unread table (the new notifications), each per
 * group number. The counts are kept per user, so that {@link NotifyCounts#refresh()} is cheap on
 * the main thread; {@link #sync} and the loader read them again from the database.
 */
public final class NotifyCountManager {

    private static final String NOTIFY_SQL =
            "SELECT gNo, COUNT(*) FROM Notify WHERE userId=? AND (readed IS NULL OR readed=0) GROUP BY gNo";
    private static final String UNREAD_SQL =
            "SELECT gno, COUNT(*) FROM Unread WHERE userId=? AND (st IS NULL OR st=0) GROUP BY gno";
    private static final String NOTIFY_GROUP_SQL =
            "SELECT COUNT(*) FROM Notify WHERE userId=? AND gNo=? AND (readed IS NULL OR readed=0)";
    private static final String UNREAD_GROUP_SQL =
            "SELECT COUNT(*) FROM Unread WHERE userId=? AND gno=? AND (st IS NULL OR st=0)";

    private static final Map<String, Map<String, Integer>> notifyCache = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Integer>> unreadCache = new ConcurrentHashMap<>();

    private NotifyCountManager() {
    }

    /** Reads again the counts of one group of the user, and tells the lists that they changed. */
    public static void sync(Context context, String groupNumber, String userId) {
        if (context == null || StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(userId)) {
            return;
        }
        SQLiteDatabase db = DbHelper.getInstance(context.getApplicationContext()).getReadableDatabase();
        String[] args = new String[]{userId, groupNumber};
        put(notifyCache, userId, groupNumber, countOf(db, NOTIFY_GROUP_SQL, args));
        put(unreadCache, userId, groupNumber, countOf(db, UNREAD_GROUP_SQL, args));
        context.getContentResolver().notifyChange(ContentUris2.NotifyTable.CONTENT_URI, null);
    }

    /** Reads all counts of the user from the database (off the main thread). */
    public static NotifyCounts load(Context context, String userId) {
        if (!StringUtils.isEmpty(userId)) {
            SQLiteDatabase db = DbHelper.getInstance(context.getApplicationContext()).getReadableDatabase();
            notifyCache.put(userId, groupCounts(db, NOTIFY_SQL, userId));
            unreadCache.put(userId, groupCounts(db, UNREAD_SQL, userId));
        }
        NotifyCounts counts = new NotifyCounts(userId);
        counts.refresh();
        return counts;
    }

    private static void put(Map<String, Map<String, Integer>> cache, String userId, String groupNumber, int count) {
        Map<String, Integer> map = cache.get(userId);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            cache.put(userId, map);
        }
        map.put(groupNumber, count);
    }

    private static int countOf(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            ContentQueries.closeCursor(cursor);
        }
    }

    private static Map<String, Integer> groupCounts(SQLiteDatabase db, String sql, String userId) {
        Map<String, Integer> map = new ConcurrentHashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{userId});
            while (cursor != null && cursor.moveToNext()) {
                String groupNumber = cursor.getString(0);
                if (groupNumber != null) {
                    map.put(groupNumber, cursor.getInt(1));
                }
            }
        } catch (Exception e) {
            // a store without the table yet has no counts
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return map;
    }

    /** The counts of one user per group number: notices in counts, new notifications in newCounts. */
    public static class NotifyCounts {
        private final String userId;
        private HashMap<String, Integer> counts = new HashMap<>();
        public Map<String, Integer> newCounts = new HashMap<>();

        public NotifyCounts(String userId) {
            this.userId = userId;
        }

        /** Takes the counts last read for the user. */
        public void refresh() {
            if (userId == null) {
                return;
            }
            Map<String, Integer> notify = notifyCache.get(userId);
            Map<String, Integer> unread = unreadCache.get(userId);
            counts = notify == null ? new HashMap<String, Integer>() : new HashMap<>(notify);
            newCounts = unread == null ? new HashMap<String, Integer>() : new HashMap<>(unread);
        }

        public HashMap<String, Integer> getCounts() {
            return counts;
        }
    }
}
