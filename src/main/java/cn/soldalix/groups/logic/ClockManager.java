/*
 * Forwards each punch-card query to ClockServer through enqueueRequest and passes the message id
 * as the request's data in all three.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ClockServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * A punch-card message: how many have punched (32770), the ranking (32771) and the records of a
 * day (1024), through {@link ClockServer}.
 */
public class ClockManager extends BaseManager {

    private final ClockServer server;

    public ClockManager(Context context) {
        super(context);
        server = createServer(ClockServer.class);
    }

    public void requestProgress(String groupNumber, String msgId, Response.ResponseListener listener) {
        // The group number goes only to the server; the message id is the data.
        enqueueRequest(server.getProgress(groupNumber, msgId), 32770, msgId, listener);
    }

    public void requestRankInfo(String groupNumber, String msgId, Response.ResponseListener listener) {
        enqueueRequest(server.getRank(groupNumber, msgId), 32771, msgId, listener);
    }

    public void requestDayRecords(String msgId, String time, Response.ResponseListener listener) {
        enqueueRequest(server.getDayRecords(msgId, time), 1024, msgId, listener);
    }
}
