package cn.soldalix.groups.classmanage.request;

import android.content.Context;

import cn.soldalix.groups.e.request.invite.RegionList;
import cn.soldalix.groups.logic.BaseManager;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Region requests: the list of regions of one level, under a parent region or not (1792, cached
 * per user, parent and level) and the region of a located city name (1795). Both answer with a
 * RegionList.
 */
public class RegionApi extends BaseManager {

    public interface RegionServer {
        @GET("/business/region/getRegionList.json")
        Call<RegionList> getRegionList(@Query("type") String type, @Query("areaId") String areaId,
                                       @Query("ts") Long ts);

        @GET("/business/region/searchRegion.json")
        Call<RegionList> searchRegion(@Query("type") String type, @Query("name") String name,
                                      @Query("source") String source);
    }

    private final RegionServer server;

    public RegionApi(Context context) {
        super(context);
        server = createServer(RegionServer.class);
    }

    /** The cache key of a region list; empty parts are left out. */
    public static String buildCacheKey(String userId, String areaId, String type) {
        CacheKey key = BaseManager.buildCacheKey(userId, "region", areaId, type);
        return key == null ? null : key.key;
    }

    /**
     * Regions of the given level changed since ts (0 for all). A successful reply is cached under
     * buildCacheKey(userId, null, type).
     */
    public Call<RegionList> requestProvinces(String userId, String type, Long ts, Response.ResponseListener listener) {
        return requestRegions(userId, null, type, ts, listener);
    }

    /**
     * Regions of the given level under the region areaId (a province's cities), cached under
     * buildCacheKey(userId, areaId, type).
     */
    public Call<RegionList> requestRegions(String userId, String areaId, String type, Long ts,
                                           Response.ResponseListener listener) {
        Call<RegionList> call = server.getRegionList(type, areaId, ts);
        enqueueRequest(call, 1792, BaseManager.buildCacheKey(userId, "region", areaId, type), listener);
        return call;
    }

    /** The region whose name matches, at the given level ("city"), for the given client source. */
    public void searchRegion(String type, String name, String source, Response.ResponseListener listener) {
        enqueueRequest(server.searchRegion(type, name, source), 1795, null, listener);
    }
}
