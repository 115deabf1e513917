/*
 * Retrofit declarations for two withdrawal-status queries whose parameters all come from the
 * caller's map.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.WipeStatsResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ExpenditureServer {

    /**
     * 集团用的获取提款的当前状态
     *
     * @return
     */
    @GET("/business/wiped/user/pool.json")
    Call<WipeStatsResp> getExpenditureSummary(@QueryMap Map<String, String> params);

    /**
     * Parses into the same WipeStatsResp type as the summary call.
     */
    @GET("/business/wiped/approveAuth.json")
    Call<WipeStatsResp> getIsApprolAuth(@QueryMap Map<String, String> params);
}
