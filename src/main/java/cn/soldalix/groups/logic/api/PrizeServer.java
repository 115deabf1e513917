package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The prize requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface PrizeServer {

    @GET("/business/prize/getPrizeList.json")
    Call<BaseResponse> getPrizeList(@Query("userId") String userId, @Query("classId") String classId, @Query("schoolId") String schoolId);
}
