/*
 * Process-wide manager for video meeting calls. getInstance lazily builds one instance bound to
 * the first context given, and release drops it so the next getInstance builds a fresh one. It
 * keeps BaseManager's onResponse, so only loadAllMembers, whose request data is a CacheKey, has
 * its reply cached. User ids for tokens and member keys come from UserInfo.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VideoMeetingServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;

import retrofit2.Call;

public class VideoMeetingManager extends BaseManager {

    // 视频会议
    private final VideoMeetingServer videoMeetingServer;
    // 单例
    static VideoMeetingManager instance;

    private VideoMeetingManager(Context context) {
        super(context);
        videoMeetingServer = createServer(VideoMeetingServer.class);
    }

    public static synchronized VideoMeetingManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoMeetingManager(context);
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    // 请求TRTCToken
    public void fetchTrtcToken(String trtcSdkAppId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(73729);
        sendCall(videoMeetingServer.getTrtcToken(trtcSdkAppId, UserInfo.getInstance().getUserId(), buildTrtcUserId()), request, responseListener);
    }

    private void sendCall(Call<? extends BaseResp2> call, Request request, Response.ResponseListener responseListener) {
        Context context = getContext();
        proxy.enqueue(call, context, request, this, responseListener);
    }

    /**
     * The TRTC user id is the current user id prefixed with "a": user id "42" gives "a42".
     */
    public static String buildTrtcUserId() {
        return "a" + UserInfo.getInstance().getUserId();
    }

    public void submitLiveTime(String accountExternalId, String albeId, String text, Response.ResponseListener responseListener) {
        // An empty id returns without enqueuing, and the listener is never called.
        if (StringUtils.isEmpty(accountExternalId)) {
            return;
        }
        Request request = new Request(73734);
        proxy.enqueue(videoMeetingServer.submitLiveTime(accountExternalId, albeId, text), getContext(), request, this, responseListener);
    }

    public void loadReplyList(String albeId, String accountExternalId, WeakRefResponseListener responseListener) {
        Request request = new Request(73731);
        // The request data is a plain string rather than a CacheKey, so BaseManager does not cache
        // reply lists.
        request.setData(accountExternalId);
        proxy.enqueue(videoMeetingServer.getReplyList(albeId, "backward", accountExternalId), getContext(), request, this, responseListener);
    }

    public void loadAllMembers(String albeId, long ts, WeakRefResponseListener responseListener) {
        Request request = new Request(73732);
        // Key example: albeId "9" gives key "cache_9", owned by the current user;
        // BaseManager.onResponse caches a code-1 reply there. ts is kept on the key and also sent
        // to the server.
        CacheKey cacheKey = buildCacheKey(UserInfo.getInstance().getUserId(), albeId);
        cacheKey.timestamp = ts;
        request.setData(cacheKey);
        proxy.enqueue(videoMeetingServer.getAllMembers(albeId, ts), getContext(), request, this, responseListener);
    }

    public void loadLiveAlbum(String accountExternalId, String latitude, String longitude, Response.ResponseListener responseListener) {
        if (StringUtils.isEmpty(accountExternalId)) {
            return;
        }
        Request request = new Request(73733);
        proxy.enqueue(videoMeetingServer.getLiveAlbe(accountExternalId, latitude, longitude), getContext(), request, this, responseListener);
    }

}
