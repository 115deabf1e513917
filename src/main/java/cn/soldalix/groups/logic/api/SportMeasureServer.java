/*
 * Declares the sport measure endpoints, where DeterminationResp serves both as the posted body and
 * as the parsed reply.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CardList;
import cn.soldalix.groups.logic.transport.data.DeterminationResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The sportmeasure requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface SportMeasureServer {

    @POST("/business/sportmeasure/deleteSportMeasure.json")
    Call<BaseResponse> deleteSportMeasure(@Body DeterminationResp determinationResp);

    @GET("/business/sportmeasure/getCardList.json")
    Call<CardList> getCardList(@Query("uid") String uid);

    /**
     * id is a boxed Long, so a null id is dropped from the query rather than sent.
     */
    @GET("/business/sportmeasure/getDetail.json")
    Call<DeterminationResp> getDetail(@Query("id") Long id);

    /**
     * Either parameter is left out when null; when both are present, the query gives id then name.
     */
    @GET("/business/sportmeasure/init.json")
    Call<DeterminationResp> init(@Query("id") Long id, @Query("name") String name);

    @POST("/business/sportmeasure/modifyStatus.json")
    Call<DeterminationResp> modifyStatus(@Body DeterminationResp determinationResp);
}
