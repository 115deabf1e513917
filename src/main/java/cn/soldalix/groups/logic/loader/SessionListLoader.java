/*
 * Loads one user's chat sessions from the content provider on a background thread and reloads them
 * when the session data changes. onStartLoading registers one ForceLoadContentObserver on
 * SESSIONS_URI and starts a load. Each later change under that URI triggers another
 * loadInBackground, until onReset unregisters the observer. loadInBackground copies each matching
 * row into a SessionItem by the column's position in PROJECTION, newest first.
 */
package cn.soldalix.groups.logic.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;

/**
 * The user's chat sessions as the IMSession table keeps them, newest first. A change under the
 * sessions' URI loads them again.
 */
public class SessionListLoader extends AsyncTaskLoader<ArrayList<SessionListLoader.SessionItem>> {

    /** The IMSession table. */
    public static final Uri SESSIONS_URI = Uri.withAppendedPath(ContentUris2.baseUri, "is");

    /**
     * Order matters because loadInBackground reads the cursor by index: wuId is 0, type is 3,
     * mTime is 5 and count is 8. Inserting or moving a name here shifts what every getString,
     * getLong and getInt call below picks up.
     */
    private static final String[] PROJECTION = {"wuId", "wuName", "wuAvatar", "type", "nmc", "mTime", "gNo",
            "status", "count"};

    /** One chat: a person's ("1") or a group's ("1008") with its last message. */
    public static class SessionItem {
        private String targetId;
        private String name;
        private String avatar;
        private String messageType;
        private String content;
        private long timestamp;
        private String groupNumber;
        private int lastStatus;
        private String sessionType;
        private int flag;

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getGroupNumber() {
            return groupNumber;
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public int getLastStatus() {
            return lastStatus;
        }

        public void setLastStatus(int lastStatus) {
            this.lastStatus = lastStatus;
        }

        public String getSessionType() {
            return sessionType;
        }

        public void setSessionType(String sessionType) {
            this.sessionType = sessionType;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /** The group a group's chat belongs to; a person's chat has none. */
        public String getGroupId() {
            return isGroupSession() ? targetId : null;
        }

        public boolean isGroupSession() {
            // Comparing from the constant keeps a null sessionType, which a NULL type column
            // yields, from throwing; such a session counts as not a group.
            return "1008".equals(sessionType);
        }
    }

    private final String userId;
    /**
     * Non-null exactly while an observer is registered: set on the first start, cleared on reset.
     */
    private ForceLoadContentObserver observer;

    public SessionListLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public ArrayList<SessionItem> loadInBackground() {
        ArrayList<SessionItem> items = new ArrayList<SessionItem>();
        // The IS NULL branch is needed because in SQL status!='d' is not true for a NULL status,
        // so every session without a status would otherwise drop out. userId is bound as an
        // argument, not pasted into the text.
        Cursor c = ContentQueries.queryContentSorted(getContext(), SESSIONS_URI, PROJECTION,
                "userId=? AND (status IS NULL OR status!='d')", new String[]{userId}, "mTime DESC");
        try {
            // Testing c for null in the loop condition lets a failed query end in an empty list
            // instead of throwing.
            while (c != null && c.moveToNext()) {
                SessionItem item = new SessionItem();
                item.setTargetId(c.getString(0));
                item.setName(c.getString(1));
                item.setAvatar(c.getString(2));
                item.setSessionType(c.getString(3));
                item.setContent(c.getString(4));
                item.setTimestamp(c.getLong(5));
                item.setGroupNumber(c.getString(6));
                item.setFlag(c.getInt(8));
                items.add(item);
            }
        } finally {
            // Runs even when a column read throws, so the cursor is released on every path; c may
            // be null here.
            ContentQueries.closeCursor(c);
        }
        return items;
    }

    @Override
    protected void onStartLoading() {
        // The guard keeps repeated starts from registering a second observer, which would reload
        // the list twice for each change.
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            // notifyForDescendants is true, so a change to any URI beneath SESSIONS_URI also
            // reloads.
            getContext().getContentResolver().registerContentObserver(SESSIONS_URI, true, observer);
        }
        forceLoad();
    }

    @Override
    protected void onReset() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
