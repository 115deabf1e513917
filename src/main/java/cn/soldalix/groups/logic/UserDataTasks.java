package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.Context;

import cn.soldalix.groups.logic.content.ContentUris2;

/**
 * Work on the signed-in user's data that the settings page starts on a thread of its own; the
 * page learns of the end through {@link DataListener#onRefresh}, possibly on that thread.
 */
public final class UserDataTasks {

    private UserDataTasks() {
    }

    public interface DataListener {
        void onRefresh();
    }

    /** Deletes the user's groups, relations and unread marks from the local store. */
    public static class ClearDataThread extends Thread {
        private final Context context;
        private final String userId;
        private final DataListener listener;

        public ClearDataThread(Context context, String userId, DataListener listener) {
            this.context = context.getApplicationContext();
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void run() {
            ContentResolver resolver = context.getContentResolver();
            String[] args = {userId};
            resolver.delete(ContentUris2.Groups.CONTENT_URI, "userId=?", args);
            resolver.delete(ContentUris2.Members.CONTENT_URI, "userId=?", args);
            resolver.delete(UnreadStatistics.CONTENT_URI, "userId=?", args);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /** Loads the user's own profile again; the listener hears when the reply is in. */
    public static class SyncUserThread extends Thread {
        private final Context context;
        private final String userId;
        private final DataListener listener;

        public SyncUserThread(Context context, String userId, DataListener listener) {
            this.context = context.getApplicationContext();
            this.userId = userId;
            this.listener = listener;
        }

        @Override
        public void run() {
            new UserManager(context).requestMyselfInfo(userId, response -> {
                if (listener != null) {
                    listener.onRefresh();
                }
            });
        }
    }
}
