package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CourseServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The detail of a reading course (7686), through {@link CourseServer}. A reply with code 1 is
 * cached under {@link #buildCacheKey} when asked, so the page shows it before the next reply.
 */
public class ReadCourseManager extends BaseManager {

    private final CourseServer server;

    public ReadCourseManager(Context context) {
        super(context);
        server = createServer(CourseServer.class);
    }

    /** The cache key by user, kind of data, group, parent and category (empty parts are left out). */
    public static String buildCacheKey(String userId, String type, String groupId, String parentId, String categoryId) {
        return BaseManager.buildCacheKey(userId, type, groupId, parentId, categoryId).key;
    }

    public void requestCourseDetail(String userId, String categoryId, String type, boolean cache,
                                    Response.ResponseListener listener) {
        CacheKey key = null;
        if (cache) {
            key = new CacheKey();
            key.ownerId = userId;
            key.key = buildCacheKey(userId, type, null, null, categoryId);
        }
        enqueueRequest(server.getReadCourseDetail(categoryId), 7686, key, listener);
    }
}
