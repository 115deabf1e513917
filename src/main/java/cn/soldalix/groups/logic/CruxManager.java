/*
 * Requests Crux relation and summary data through CruxServer. loadCruxRelation tags its request
 * 11264 with a CruxRequestData holding the user id and group id. For that request, onResponse
 * caches a GroupStatResp with code 1, owned by the user, under a name from buildRelationFileName.
 * loadCruxSummary sends 11265 with the name as request data, which onResponse ignores, so
 * summaries are not cached.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.api.CruxServer;
import cn.soldalix.groups.logic.transport.data.GroupStatResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Crux 相关请求管理类
 */
public class CruxManager extends BaseManager implements Response.ResponseListener {
    private CruxServer cruxServer;

    public CruxManager(Context context) {
        super(context);
        cruxServer = createServer(CruxServer.class);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        // 请求ID
        if (11264 == requestId) {
            // The cast expects request 11264 to reply with GroupStatResp. A reply whose code is
            // not 1, or a missing CruxRequestData, leaves the cache untouched.
            GroupStatResp resp = (GroupStatResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                CruxRequestData requestData = (CruxRequestData) request.getData();
                if (requestData == null) {
                    return;
                }
                // The relation key set by loadCruxRelation is the user id, used both as cache
                // owner and in the file name.
                String userId = requestData.getRelationKey();
                String cacheKey = buildRelationFileName(userId, requestData.getGroupId());
                Utility.saveObjectToCache(getContext(), userId, cacheKey, resp);
            }
        }
    }
    public static class CruxRequestData {
        private String relationKey;
        private String groupId;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getRelationKey() {
            return relationKey;
        }

        public void setRemark(String beginDate) {

        }

        public void setRelationKey(String relationKey) {
            this.relationKey = relationKey;
        }
    }
    /**
     * 加载关系
     * @param userId           用户ID
     * @param groupId           群组ID
     */
    public void loadCruxRelation(String userId, String groupId, Response.ResponseListener responseListener) {
        Request request = new Request();
        // Request id 11264 routes the reply to the caching branch of onResponse, and groupId goes
        // to the server and into the cache key.
        request.setRequestId(11264);

        CruxRequestData requestData = new CruxRequestData();
        requestData.setRelationKey(userId);
        requestData.setRemark(groupId);
        requestData.setGroupId(groupId);
        request.setData(requestData);

        proxy.enqueue(cruxServer.getCruxRelation(groupId),
                getContext(), request, this, responseListener);
    }


    /**
     * 构造关系文件名
     *
     * @return 文件名
     */
    public static String buildRelationFileName(String accountExternalId, String groupId) {
        // Both parts are formatted with %s: buildRelationFileName("u7", "g3") gives
        // "crux_relation_file_u7_g3", and a null part becomes the text "null".
        return String.format("crux_relation_file_%s_%s", accountExternalId, groupId);
    }
    public void loadCruxSummary(String name, String groupId, String userId, String season, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setData(name);
        request.setRequestId(11265);

        // Only season is URI-encoded with Uri.encode before going into the parameter map; userId
        // and groupId go in unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("groupId", groupId);
        params.put("season", Uri.encode(season));

        proxy.enqueue(cruxServer.getCruxSummary(params),
                getContext(), request, this, responseListener);
    }
}
