package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VisionPlaceServer;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The recording places of a school and their devices: saving or unbinding a place (65537), the
 * places of a school (65538) and one place (65539), through {@link VisionPlaceServer}.
 */
public class EvroVexManager extends BaseManager {

    private final VisionPlaceServer server;

    public EvroVexManager(Context context) {
        super(context);
        server = createServer(VisionPlaceServer.class);
    }

    /** Saves the places; a place with status "d" is unbound. */
    public void submitPlace(EvroVexResp places, Response.ResponseListener listener) {
        enqueueRequest(server.savePlace(places), 65537, places, listener);
    }

    public void getVisionPlaces(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(server.getPlacesOfSchool(schoolId), 65538, schoolId, listener);
    }

    public void queryPlaceByRecordId(String recordId, Response.ResponseListener listener) {
        enqueueRequest(server.getPlace(recordId), 65539, recordId, listener);
    }
}
