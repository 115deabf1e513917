/*
 * Sends one BedInfo to DormitoryServer.saveBedInfo through enqueueRequest.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DormitoryServer;
import cn.soldalix.groups.logic.transport.data.uc.dorm.BedInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * A freshman's pick of a bed in a dormitory selection (request 143367), through
 * {@link DormitoryServer#saveBedInfo}.
 */
public class DormitoryRequestSender extends BaseManager {

    private final DormitoryServer server;

    public DormitoryRequestSender(Context context) {
        super(context);
        server = createServer(DormitoryServer.class);
    }

    public void send(BedInfo bedInfo, Response.ResponseListener listener) {
        // The same BedInfo serves as the body and as the request's data.
        enqueueRequest(server.saveBedInfo(bedInfo), 143367, bedInfo, listener);
    }
}
