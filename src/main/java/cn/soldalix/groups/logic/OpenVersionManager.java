/*
 * Fetches the group list through OpenVersionServer and reuses GroupManager's response handling to
 * process it. The request is tagged 6400 and enqueued with both this manager and the caller's
 * listener, and onResponse acts only on 6400 replies.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.OpenVersionServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class OpenVersionManager extends BaseManager implements Response.ResponseListener {

    private OpenVersionServer openVersionApi;

    public OpenVersionManager(Context context) {
        super(context);
        openVersionApi = createServer(OpenVersionServer.class);
    }

    public void requestGroupList(String microId, Response.ResponseListener listener) {
        Request r = new Request();
        r.setRequestId(6400);
        r.setData(microId);
        RequestExecutor.enqueue(openVersionApi.getGroupList(), getContext(), r, this,listener);
    }

    @Override
    public void onResponse(Response response) {
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        if (requestId == 6400) {
            GroupResp groupResp = (GroupResp) response.getData();
            if (groupResp != null && groupResp.getCode() == 1) {
                // 借用分组管理的请求id处理返回的分组数据,处理后恢复原id
                GroupManager mGroupManager = new GroupManager(getContext());
                // GroupManager's handler gets the same response with the request id switched to
                // 291, then the id is set back, so later readers see 6400 again. Replies with a
                // null body or a code other than 1 are left untouched.
                r.setRequestId(291);
                mGroupManager.onResponse(response);
                r.setRequestId(requestId);
            }
        }
    }
}
