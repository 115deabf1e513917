/*
 * Fetches and adds class timetables, lists the cameras of a group and class, and gets the watch
 * address of a device code, all through MonitoringServer. Each method tags a Request with its own
 * id from 86016 to 86019. It then enqueues the server call with this manager and the caller's
 * listener and adds no handling of its own.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MonitoringServer;
import cn.soldalix.groups.logic.transport.data.MonitoringResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class MonitoringLogic extends BaseManager {
    private MonitoringServer server;

    public MonitoringLogic(Context context) {
        super(context);
        server = createServer(MonitoringServer.class);
    }

    public void getTimeTable(String classGroupId, Response.ResponseListener r) {
        Request request = new Request(86016);
        RequestExecutor.enqueue(server.getTimeTable(classGroupId), getContext(), request, this, r);
    }

    /**
     * 监控设备的播放地址
     */
    public void getWatchUrl(String code, Response.ResponseListener r) {
        Request request = new Request(86019);
        RequestExecutor.enqueue(server.getWatchUrl(code), getContext(), request, this, r);
    }

    public void addTimeTable(MonitoringResp classGroupId, Response.ResponseListener r) {
        // The parameter named classGroupId is a whole MonitoringResp and goes unchanged to
        // server.addTimeTable.
        Request request = new Request(86017);
        RequestExecutor.enqueue(server.addTimeTable(classGroupId), getContext(), request, this, r);
    }

    public void getCameraList(String groupId, String classId, Response.ResponseListener r) {
        Request request = new Request(86018);
        RequestExecutor.enqueue(server.getCamaraList(groupId, classId), getContext(), request, this, r);
    }
}
