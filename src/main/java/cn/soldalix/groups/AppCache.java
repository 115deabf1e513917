package cn.soldalix.groups;

import cn.soldalix.groups.logic.DeleteRecord;

/**
 * Values the app keeps in memory for the running process only.
 */
public final class AppCache {

    /** The last message deleted from a message list, or null. */
    public static volatile DeleteRecord lastDelete;

    private AppCache() {
    }
}
