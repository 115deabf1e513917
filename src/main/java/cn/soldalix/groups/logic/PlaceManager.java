/*
 * Queues VisionPlaceServer calls for a place, its meta values, recordings and a submission through
 * enqueueRequest, each with a fixed code and the call's argument passed beside it. The proxy is
 * created once in the constructor.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VisionPlaceServer;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The recording place a streaming console works in: the place (65539), its meta values (65547)
 * and submitting a recording (65546), through {@link VisionPlaceServer}.
 */
public class PlaceManager extends BaseManager {

    private final VisionPlaceServer server;

    public PlaceManager(Context context) {
        super(context);
        server = createServer(VisionPlaceServer.class);
    }

    public void getPlaceById(String placeId, Response.ResponseListener listener) {
        // Uses the same code 65539 as getPlaceByGroup; only the value passed beside it differs, a
        // place id here and a group id there.
        enqueueRequest(server.getPlace(placeId), 65539, placeId, listener);
    }

    public void getPlaceByGroup(String groupId, Response.ResponseListener listener) {
        enqueueRequest(server.getPlaceOfGroup(groupId), 65539, groupId, listener);
    }

    public void getMetaDataList(String groupId, Response.ResponseListener listener) {
        // Keyed by group id, like getPlaceByGroup, but under its own code 65547.
        enqueueRequest(server.getPlaceMetaData(groupId), 65547, groupId, listener);
    }

    public void submitRecording(EvroVexResp recording, Response.ResponseListener listener) {
        // The recording object itself is both the request body and the value passed beside 65546.
        enqueueRequest(server.submitRecording(recording), 65546, recording, listener);
    }

    /** The user's recordings (request 65548). */
    public void queryRecordings(String userId, Response.ResponseListener listener) {
        // Keyed by user id rather than by place or group.
        enqueueRequest(server.getRecordings(userId), 65548, userId, listener);
    }
}
