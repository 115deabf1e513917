package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DutyServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The school's duty table of one campus (5123), through {@link DutyServer}. A reply with code 1
 * is cached under {@link #buildCacheKey} when asked, so the page can show it before the next reply.
 */
public class SchoolDutyManager extends BaseManager {

    private final DutyServer server;

    public SchoolDutyManager(Context context) {
        super(context);
        server = createServer(DutyServer.class);
    }

    /** The cache key of a duty table, by user, group and campus (empty parts are left out). */
    public static String buildCacheKey(String userId, String groupId, String areaId) {
        return BaseManager.buildCacheKey(userId, "duty_table", groupId, areaId).key;
    }

    public void requestDutyTable(String userId, String areaId, boolean cache, Response.ResponseListener listener) {
        CacheKey key = null;
        if (cache) {
            key = new CacheKey();
            key.ownerId = userId;
            key.key = buildCacheKey(userId, null, areaId);
        }
        enqueueRequest(server.getDutyTable(areaId), 5123, key, listener);
    }
}
