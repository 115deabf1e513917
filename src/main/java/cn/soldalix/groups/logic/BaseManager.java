/*
 * Shared base for the request managers. The constructor takes the Retrofit engine from MGApp, and
 * createServer builds a service for ApiUrls' server URL with the headers from getRequestHeaders,
 * which subclasses may override. enqueueRequest wraps a call in a Request and hands it to the
 * engine together with this manager and the caller's listener. In onResponse, a reply is cached
 * under its CacheKey when the request carried one; subclasses that override onResponse replace
 * this caching.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Map;

import retrofit2.Call;

public abstract class BaseManager implements Response.ResponseListener {

    private Context context;
    protected IRetrofitEngineProxy proxy;
    protected Response.ResponseListener responseListener;

    public BaseManager(Context context) {
        this.context = context;
        proxy = MGApp.getRetrofitEngine(context);
    }

    protected final Context getContext() {
        return context;
    }

    @Override
    public void onResponse(Response response) {
        Object data = response.getData();
        if (data instanceof BaseResp2) {
            BaseResp2 resp = (BaseResp2) data;
            Request request = response.getRequestInfo();
            // Only a BaseResp2 with code 1 is cached, and only when the request data is a CacheKey
            // such as buildCacheKey returns; plain string or null request data skips caching.
            if (resp != null && resp.getCode() == 1 && request.getData() instanceof CacheKey) {
                CacheKey cacheKey = (CacheKey) request.getData();
                if (cacheKey != null) {
                    String key = cacheKey.key;
                    if (key != null) {
                        Utility.saveObjectToCache(context, cacheKey.ownerId, key, response.getData());
                    }
                }
            }
        }
    }

    public <T> T createServer(Class<T> serviceClass) {
        return proxy.createHttpServer(ApiUrls.getServerUrl(), getRequestHeaders(context), serviceClass);
    }

    protected Map<String, String> getRequestHeaders(Context context) {
        return MGApp.getCommonHeaders(context);
    }

    /**
     * A null data leaves the Request's data unset. When proxy is null the call is not enqueued,
     * and no listener hears of it.
     */
    public void enqueueRequest(Call call, int requestId, Object data, Response.ResponseListener listener) {
        Request request = new Request();
        if (data != null) {
            request.setData(data);
        }
        request.setRequestId(requestId);
        if (proxy != null) {
            proxy.enqueue(call, getContext(), request, this, listener);
        }
    }

    /**
     * 缓存键及其所属用户
     */
    public static class CacheKey {
        public String key;
        public String ownerId;
        public long timestamp;
    }

    /**
     * 通过多个Key值，构造cacheKey .内部已经加了 {@literal   cache_ }标示字符串。
     */
    public static CacheKey buildCacheKey(String userId, String... params) {
        // Each non-empty param is followed by an underscore, then "cache_" is prefixed and the
        // last character dropped: buildCacheKey("u1", "a", "", "b") gives "a_b_", then
        // "cache_a_b_", then key "cache_a_b" owned by "u1". With no non-empty params the key is
        // "cache".
        StringBuilder builder = new StringBuilder();
        for (String param : params) {
            if (!StringUtils.isEmpty(param)) {
                builder.append(param);
                builder.append("_");
            }
        }
        if (builder.length() < 0) {
            return null;
        }
        // 最后一位如果有下划线，删除。
        builder.insert(0, "cache_");
        builder.deleteCharAt(builder.length() - 1);
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = builder.toString();
        return key;
    }
}
