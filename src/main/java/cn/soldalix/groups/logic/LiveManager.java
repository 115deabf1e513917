/*
 * Sends live-room join, leave and chat-history requests through the shared proxy with ids 5376,
 * 5377 and 5378. Only the history response is handled here: onResponse stores the fetched messages
 * through FaqManager under the group type the caller passed, while join and leave results reach
 * only the caller's listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.LiveServer;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.List;
import java.util.Map;

public class LiveManager extends BaseManager implements Response.ResponseListener {
    private LiveServer server;

    public LiveManager(Context context) {
        super(context);
        // One server instance is created per manager and reused by every request.
        server = createServer(LiveServer.class);
    }

    public void joinLive(String serverId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5376);
        proxy.enqueue(server.joinLive(serverId), getContext(), request, this, listener);
    }

    public void leaveLive(String serverId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5377);
        proxy.enqueue(server.leaveLive(serverId), getContext(), request, this, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        // Only id 5378 is handled; empty or failed lists store nothing.
        if (requestId == 5378) {
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                return;
            }
            List<Message> messageList = resp.getMessages();
            if (messageList == null || messageList.isEmpty()) {
                return;
            }
            // The group type set as request data in fetchChatMessages decides where FaqManager
            // stores the messages.
            String groupType = (String) request.getData();
            FaqManager.getInstance(getContext()).saveMessages(messageList, groupType, null, null);
        }
    }

    /**
     * 获取会话消息列表
     */
    public void fetchChatMessages(Map<String, String> params, String groupType, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(5378);
        request.setData(groupType);
        proxy.enqueue(server.getLiveChatMessageList(params), getContext(), request, this, listener);
    }
}
