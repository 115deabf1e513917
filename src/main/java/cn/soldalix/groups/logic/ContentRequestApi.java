/*
 * Forwards the group screen calls of VScreenServer through enqueueRequest. Only requestScreenInfo
 * sends a CacheKey, owned by the user and keyed by getScreenCacheKey; requestGroupScreens sends
 * the same request 5634 without one. Three methods lead to request 5635, with the group number as
 * data.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VScreenServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The screens of a group that messages may be published to: the screens (5634, kept in the
 * user's cache under {@link #getScreenCacheKey}), whether publishing is on (5635), the group's
 * screen settings (206) and starting an inspection (5633), through {@link VScreenServer}.
 */
public class ContentRequestApi extends BaseManager {

    private final VScreenServer server;

    public ContentRequestApi(Context context) {
        super(context);
        server = createServer(VScreenServer.class);
    }

    public static String getScreenCacheKey(String groupNumber) {
        // For example, group 123 gives group_screens_123, and a null group gives
        // group_screens_null.
        return "group_screens_" + groupNumber;
    }

    public void requestScreenInfo(String groupNumber, String userId, Response.ResponseListener listener) {
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = getScreenCacheKey(groupNumber);
        // Same call and id as requestGroupScreens; only the key differs.
        enqueueRequest(server.getGroupScreens(groupNumber), 5634, key, listener);
    }

    public void requestGroupScreens(String groupNumber, Response.ResponseListener listener) {
        enqueueRequest(server.getGroupScreens(groupNumber), 5634, null, listener);
    }

    public void requestPublishState(String groupNumber, String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getPublishState(groupNumber), 5635, groupNumber, listener);
    }

    public void requestPublishStatus(String groupNumber, String userId, Response.ResponseListener listener) {
        // This method and queryControlState both forward to requestPublishState unchanged.
        requestPublishState(groupNumber, userId, listener);
    }

    public void queryControlState(String groupNumber, String userId, Response.ResponseListener listener) {
        requestPublishState(groupNumber, userId, listener);
    }

    public void querySettingInfo(String groupNumber, String userId, Response.ResponseListener listener) {
        // The settings request is tagged with the group number.
        enqueueRequest(server.getSettingInfo(groupNumber), 206, groupNumber, listener);
    }

    public void startVScreenInspection(String groupId, String channelId, long screenId, String type,
                                       Response.ResponseListener listener) {
        // Passes null in place of a data object.
        enqueueRequest(server.startInspection(groupId, channelId, screenId, type), 5633, null, listener);
    }
}
