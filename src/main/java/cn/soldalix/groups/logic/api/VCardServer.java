package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupInitResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The vcard requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface VCardServer {

    @GET("/business/vcard/punchVcardEvaluate.json")
    Call<GroupInitResp> punchVcardEvaluate(@Query("groupId") String groupId);
}
