package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The openversion requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface OpenVersionServer {

    @GET("/business/openversion/getGroupList.json")
    Call<GroupResp> getGroupList();
}
