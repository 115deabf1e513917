package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;

import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CoverList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The common requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface CommonFuncServer {

    @GET("/business/common/checkVersionUpdate.json")
    Call<CheckVersionUpdateResp> checkVersionUpdate();

    @GET("/business/common/checkWelcomeCover.json")
    Call<CoverList> checkWelcomeCover(@Query("coverId") long coverId);

    @GET("/business/common/getPopupsList.json")
    Call<BaseResponse> getPopupsList(@Query("clientId") String clientId);

    @GET("/business/common/queryOpenList.json")
    Call<BaseResponse> queryOpenList(@Query("selectedCoverId") String selectedCoverId);
}
