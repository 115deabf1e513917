package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.TopicQuery;
import cn.soldalix.groups.logic.transport.data.TopicResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The topic requests of the app server (the paths are this project's own, since the real server can't be had).
 */
public interface TopicServer {

    @POST("/business/topic/searchTopic.json")
    Call<TopicResp> searchTopic(@Body TopicQuery topicQuery);
}
