/*
 * Builds dormitory and school-roster requests from a DormitoryApi service made once in the
 * constructor. Each request goes to the inherited enqueueRequest with a fixed request id, a cache
 * key or null, and the caller's listener. Read calls build the cache key from their arguments plus
 * the request id, while the two write calls pass null.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryApi;
import cn.soldalix.groups.logic.transport.data.DormitoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class DormitoryManager extends BaseManager implements Response.ResponseListener {

    private DormitoryApi dormitoryApi;

    /**
     * Returns a fresh manager on every call, bound to the application context rather than the
     * given one, so no instance is shared between callers.
     */
    public static DormitoryManager getInstance(Context appContext) {
        return new DormitoryManager(appContext.getApplicationContext());
    }

    public DormitoryManager(Context context) {
        super(context);
        dormitoryApi = createServer(DormitoryApi.class);
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
    }

    public void getSchoolList(String microId, String userId, Response.ResponseListener listener) {
        // The cache key order is microId, request id, userId; only userId is sent to the server,
        // and microId is used solely in the key.
        enqueueRequest(dormitoryApi.getSchoolList(userId),36865,buildCacheKey(microId, String.valueOf(36865),userId),listener);
    }

    public void getUsersListInClass(String dormitory, String gNO, Response.ResponseListener listener) {
        enqueueRequest(dormitoryApi.getUsersListInClass(gNO),36869,buildCacheKey(dormitory, String.valueOf(36869), gNO),listener);
    }

    public void delRelativePer(Integer dormitoryId, Response.ResponseListener listener) {
        enqueueRequest(dormitoryApi.delRelativePer(dormitoryId),36866,null,listener);
    }

    public void getUsersInDormitory(String schoolId,Integer dormitoryId, Response.ResponseListener listener) {
        enqueueRequest(dormitoryApi.getUsersInDormitory(dormitoryId),36867,buildCacheKey(schoolId, String.valueOf(36867), String.valueOf(dormitoryId)),listener);
    }

    public void addPerToDormitory(DormitoryResp dormitoryInfo, Response.ResponseListener listener) {
        enqueueRequest(dormitoryApi.addPerToDormitory(dormitoryInfo),36868,null,listener);
    }
}
