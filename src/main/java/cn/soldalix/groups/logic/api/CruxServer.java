/*
 * Retrofit declarations for critical-event statistics. A count query is keyed by a single groupId,
 * and a detail query takes its parameters from a caller-supplied map.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.DataList;
import cn.soldalix.groups.logic.transport.data.GroupStatResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Leading slashes make Retrofit resolve these paths from the base URL's host root.
 */
public interface CruxServer {

    /**
     * 查询关键事件统计
     */
    @GET("/business/criticalEvents/summary/count.json")
    Call<GroupStatResp> getCruxRelation(@Query("groupId") String groupId);

    /**
     * 查询关键事件汇总详情
     *
     * @return
     */
    @GET("/business/criticalEvents/summary/detail.json")
    Call<DataList> getCruxSummary(@QueryMap Map<String, String> options);
}
