package cn.soldalix.groups.ext.course.subscribe;

import cn.soldalix.groups.ext.course.subscribe.transport.data.SubscribeInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The course subscription request of the app server (the path is this project's own, since the
 * real server can't be had).
 */
public interface SubscribeServer {

    @POST("/business/course/subscribe.json")
    Call<GroupResp> subscribe(@Body ArrayList<SubscribeInfo> list);
}
