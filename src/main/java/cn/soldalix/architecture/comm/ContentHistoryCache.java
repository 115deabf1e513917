/*
 * Keeps per-key lists of recently used GroupAppRecord entries in a static map, loaded lazily from
 * JSON in UserPreferences and written back there. addItem loads a key's list and puts a new record
 * first unless one of its type is already listed. It then schedules a background write of the list
 * under currentKey and notifies the listener. setCurrentKey writes the outgoing key's list on a
 * switch, and clearAll drops the shared instance and the map.
 */
package cn.soldalix.architecture.comm;

import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContentHistoryCache {

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built object to
     * another thread.
     */
    private static volatile ContentHistoryCache instance;

    private HistoryListener listener;
    /**
     * clearAll sets this to null, so getHistory and addItem recreate it before use.
     */
    public static Map<String, LinkedList<GroupAppRecord>> cache = new HashMap<>(10);

    private String currentKey;

    private void persistCurrent() {
        if (cache == null || cache.isEmpty()) {
            return;
        }
        LinkedList<GroupAppRecord> history = cache.get(currentKey);
        if (Utility.isNotEmpty(history)) {
            UserPreferences.setRecentlyUse(currentKey, JsonUtils.getGson().toJson(history));
        }
    }

    public void setCurrentKey(String currentKey) {
        // Writes only on a switch away from a key that was already set; the first call, or the
        // same key again, writes nothing.
        if (StringUtils.isNotEmpty(this.currentKey) && !StringUtils.isEqual(currentKey, this.currentKey)) {
            persistCurrent();
        }
        this.currentKey = currentKey;
    }

    private boolean enabled = true;

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public interface HistoryListener {
        void onHistoryChanged(LinkedList<GroupAppRecord> list);
    }

    /**
     * An empty cached list falls through and is reloaded from preferences. A key with nothing
     * stored gives null and caches nothing.
     */
    public List<GroupAppRecord> getHistory(String key) {
        if (cache == null) {
            cache = new HashMap<>(10);
        }
        if (Utility.isNotEmpty(cache.get(key))) {
            return cache.get(key);
        }
        String history = UserPreferences.getRecentlyUse(key);
        if (history == null) {//首次获取不存在的文件
            return null;
        }
        List<GroupAppRecord> list = Utility.fromJsonList(history, GroupAppRecord.class);
        LinkedList<GroupAppRecord> records = list == null ? null : new LinkedList<>(list);
        //放到缓存
        cache.put(key, records);
        return records;
    }

    public static ContentHistoryCache getInstance() {
        if (instance == null) {
            synchronized (ContentHistoryCache.class) {
                if (instance == null) {
                    instance = new ContentHistoryCache();
                }
            }
        }
        return instance;
    }

    public void addItem(String key, GroupAppRecord appInfo) {
        if (!enabled) {
            return;
        }
        if (cache == null) {
            cache = new HashMap<>(10);
        }
        //取使用记录
        getHistory(key);
        LinkedList<GroupAppRecord> tmpList = cache.get(key);
        if (Utility.isNotEmpty(tmpList)) {//缓存中存在
            LinkedList<GroupAppRecord> recordList = cache.get(key);
            // Match is by type only, so a type already listed leaves the list untouched, and the
            // listener gets the live cached list.
            boolean contains = containsItem(recordList, appInfo);
            if (!contains) {//缓存中不存在
                // The listener gets this copy, taken after the insert. For a new key it gets the
                // live list.
                if (recordList.size() > 4) {
                    // Caps the list at five: from five entries the oldest goes and the new one
                    // goes first, giving five again.
                    recordList.removeLast();
                }
                recordList.addFirst(appInfo);
                tmpList = new LinkedList<>(recordList);

            }
        } else {//缓存为空或key不存在
            // Here tmpList still holds the null or empty value read above, and that is what the
            // listener receives.
            LinkedList<GroupAppRecord> recordList = new LinkedList<>();
            recordList.addFirst(appInfo);
            cache.put(key, recordList);
        }
        // The snapshot is taken on this thread so later edits cannot change what gets serialized;
        // with no list under currentKey, nothing is written.
        final String persistKey = currentKey;
        final LinkedList<GroupAppRecord> current = cache.get(persistKey);
        final LinkedList<GroupAppRecord> snapshot = current == null ? null : new LinkedList<>(current);
        io.reactivex.schedulers.Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (Utility.isNotEmpty(snapshot)) {//更新缓存
                    UserPreferences.setRecentlyUse(persistKey, JsonUtils.getGson().toJson(snapshot));
                }
            }
        });
        if (listener != null) {
            listener.onHistoryChanged(tmpList);
        }
    }

    private boolean containsItem(LinkedList<GroupAppRecord> list, GroupAppRecord item) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean exist = false;
        for (GroupAppRecord appInfo : list) {
            if (appInfo.getType().equals(item.getType())) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;

    }

    /**
     * Writes nothing to preferences; the next getInstance starts without the old listener,
     * currentKey or enabled flag.
     */
    public void clearAll() {
        if (instance != null) {
            instance = null;
        }
        if (cache != null && !cache.isEmpty()) {
            cache.clear();
            cache = null;
        }
    }
}
