package cn.soldalix.architecture.comm;

import cn.soldalix.groups.logic.model.AppEntry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The apps a user opened lately in each group, newest first and at most five, kept in memory
 * while the group page lives. The listener hears of every change to the current group's list.
 */
public class RecentAppsManager {

    static final int MAX_COUNT = 5;

    private static RecentAppsManager instance;

    private final Map<String, LinkedList<AppEntry>> recent = new HashMap<>();
    private String groupNumber;
    private Listener listener;

    public interface Listener {
        void onRecentAppsChanged(LinkedList<AppEntry> list);
    }

    public static synchronized RecentAppsManager getInstance() {
        if (instance == null) {
            instance = new RecentAppsManager();
        }
        return instance;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Never null; an unknown group gives an empty list.
     */
    public List<AppEntry> getRecentApps(String groupNumber) {
        LinkedList<AppEntry> list = recent.get(groupNumber);
        return list != null ? list : new LinkedList<AppEntry>();
    }

    /**
     * Moves the app to the front of the current group's list, dropping the oldest beyond five.
     */
    public void addRecentApp(AppEntry entry) {
        if (entry == null || groupNumber == null) {
            return;
        }
        LinkedList<AppEntry> list = recent.get(groupNumber);
        if (list == null) {
            list = new LinkedList<>();
            recent.put(groupNumber, list);
        }
        list.remove(entry);
        list.addFirst(entry);
        while (list.size() > MAX_COUNT) {
            list.removeLast();
        }
        if (listener != null) {
            listener.onRecentAppsChanged(list);
        }
    }

    /**
     * Forgets every list and the listener, as when the group page closes.
     */
    public void clear() {
        recent.clear();
        listener = null;
        groupNumber = null;
    }
}
