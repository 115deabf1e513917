/*
 * Fetches meeting room lists and room members through MettingServer. Both requests pass this
 * manager to the proxy, but its onResponse does nothing, so replies reach only the caller's
 * listener and nothing is cached.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MettingServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class MeetingManager extends BaseManager implements Response.ResponseListener {

    // 会议
    private MettingServer meetingServer;

    public MeetingManager(Context context) {
        super(context);
        meetingServer = createServer(MettingServer.class);
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * 获取会议列表
     * @param userId        用户id
     * @param groupNumber   群组编号
     * @param phone         手机号
     */
    public void loadMeetingRoomList(String userId, String groupNumber, String phone, Response.ResponseListener responseListener) {
        Request request = new Request();
        // No request data is set, so the listener can tell the two replies apart only by request
        // id 4096 or 4097.
        request.setRequestId(4096);

        proxy.enqueue(meetingServer.getMeetingRoomList(userId, groupNumber, phone),
                getContext(), request, this, responseListener);
    }
    /**
     * 获取会议成员
     * @param roomId        房间号
     */
    public void loadMeetingUserList(String roomId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(4097);

        proxy.enqueue(meetingServer.getMeetingUserList(roomId),
                getContext(), request, this, responseListener);
    }
}
