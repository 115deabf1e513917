package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.data.PrizeData;
import cn.soldalix.groups.logic.transport.data.PrizeRecordList;
import cn.soldalix.groups.logic.transport.data.PrizeRecordRequest;
import cn.soldalix.groups.logic.transport.data.RecordList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 积分系统的描述接口
 */
public interface EvaluateServer {
    /**
     * 查询积分列表
     *
     * @param groupId 班级ID
     */
    @GET("/rest/evaluation/summary/{group_number}.json")
    Call<IntegralRankResp> getEncourageSummaryList(@Path("group_number") String groupId);


    /**
     * 查询班级以内的学生积分列表
     *
     * @param groupId 班级ID
     */

    @GET("/rest/evaluation/summary/classgroup/{group_number}.json")
    Call<IntegralRankResp> getGroupEncourageSummaryList(@Path("group_number") String groupId);

    /**
     * 获取奖品列表
     *
     * @param groupId
     * @return
     */
    @GET("/business/prize/list/{group_number}/{userId}")
    Call<PrizeData> getPrizeList(@Path("group_number") String groupId,
                                 @Path("userId") String userId,
                                 @Query("currentPage") Integer page);

    /**
     * 获取兑换记录
     *
     * @param groupId
     * @param userId
     * @param page
     * @return
     */
    @GET("/business/prize/exchange/records/{groupId}/{userId}")
    Call<PrizeRecordList> getExchangeRecords(@Path("groupId") String groupId,
                                             @Path("userId") String userId,
                                             @Query("currentPage") Integer page);

    /**
     * 兑换奖品
     *
     * @param data
     * @return
     */
    @POST("/business/prize/exchange.json")
    Call<BaseResp2> optimizeExchangePrize(@Body RecordList data);

    /**
     * 更新兑换记录
     *
     * @param data
     * @return
     */
    @POST("/business/prize/update/record")
    Call<BaseResp2> updateExchangePrize(@Body PrizeRecordRequest data);
}
