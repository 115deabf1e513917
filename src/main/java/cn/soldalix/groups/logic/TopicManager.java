/*
 * Searches a group's topics by keyword with paging, queuing the Retrofit call on the shared proxy
 * under id 1536 and also returning it. A TopicSearchParams goes on the Request as its data, while
 * the server receives a separately filled TopicQuery. onResponse does nothing, so results are
 * handled by the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TopicServer;
import cn.soldalix.groups.logic.transport.data.TopicResp;
import cn.soldalix.groups.logic.transport.data.TopicQuery;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

public class TopicManager extends BaseManager implements Response.ResponseListener {

    private TopicServer topicServer;

    public TopicManager(Context context) {
        super(context);
        topicServer = createServer(TopicServer.class);
    }

    public Call<TopicResp> searchTopic(String groupId, String keyword, int page, int size, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(1536);
        TopicSearchParams params = new TopicSearchParams();
        params.setKeyword(groupId);
        params.setPage(page);
        params.setSize(size);
        request.setData(params);

        TopicQuery topicQuery = new TopicQuery();
        topicQuery.setGroupId(keyword);
        topicQuery.setTopic(groupId);
        topicQuery.setPage(size);

        Call<TopicResp> call = topicServer.searchTopic(topicQuery);
        proxy.enqueue(call, getContext(), request, this, responseListener);
        // Returning the Call lets the caller keep hold of it, for instance to cancel a search that
        // is no longer wanted.
        return call;
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * Inner class holding the search arguments attached to the Request; nothing in this class
     * reads them back.
     */
    public class TopicSearchParams {
        private String keyword;
        private int page;
        private int size;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }

}
