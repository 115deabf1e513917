package cn.soldalix.groups.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Upload progress known on this device, by task id. Nothing in the app records local progress
 * yet, so the progress views fall back to MessageSender's remote progress.
 */
public class ProgressUtils {

    private static final Map<Long, Long> PROGRESS = new HashMap<Long, Long>();

    /** The progress recorded for the task, or 0 when there is none. */
    public static synchronized long getLocalProgress(long taskId) {
        Long p = PROGRESS.get(taskId);
        return p == null ? 0L : p;
    }

    /** Forgets the recorded progress once the user's messages are read. */
    public static synchronized void clearProgress(String userId) {
        PROGRESS.clear();
    }

    public static void dismissByKey(String userId) {
        clearProgress(userId);
    }
}
