package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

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

        /** Hears the size of the user's local data, on the reporting thread. */
        void onMessageText(String text);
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

    /**
     * Measures the user's local data (databases and cache) and reports its size as text through
     * {@link DataListener#onMessageText}, from this thread.
     */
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
            long size = sizeOf(context.getDatabasePath(userId).getParentFile()) + sizeOf(context.getCacheDir());
            if (listener != null) {
                listener.onMessageText(Formatter.formatFileSize(context, size));
            }
        }

        private static long sizeOf(File file) {
            if (file == null || !file.exists()) {
                return 0;
            }
            if (file.isFile()) {
                return file.length();
            }
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
    }
}
