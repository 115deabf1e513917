package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SignRecordResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The signin requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface SignInServer {

    @GET("/business/signin/getSignInHistory.json")
    Call<SignRecordResp> getSignInHistory(@Query("laboratoryId") String laboratoryId);
}
