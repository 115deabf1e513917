/*
 * Turns each device action into a call on a VIotServer created once in the constructor, and queues
 * it through the inherited enqueueRequest. Each call goes with a fixed request code and with the
 * method's own argument (an id or the request body), and the given listener receives the outcome.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VIotServer;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * The school's connected devices: places (17665, 17666), the devices of a place (17667), saving
 * a device (17668), switching it (17670) and the device styles (17673 to 17675), through
 * {@link VIotServer}.
 */
public class ViotRequestService extends BaseManager {

    private final VIotServer server;

    public ViotRequestService(Context context) {
        super(context);
        // Every request method uses this server, so it has to be created before any of them runs.
        server = createServer(VIotServer.class);
    }

    public void getViotPlaces(String placeId, Response.ResponseListener listener) {
        // The place id is sent to the server and is also handed to enqueueRequest alongside code
        // 17665.
        enqueueRequest(server.getPlaces(placeId), 17665, placeId, listener);
    }

    public void getViotPlacesStatus(String parentId, Response.ResponseListener listener) {
        enqueueRequest(server.getPlacesStatus(parentId), 17666, parentId, listener);
    }

    public void getPlaceViots(String placeId, Response.ResponseListener listener) {
        enqueueRequest(server.getPlaceDevices(placeId), 17667, placeId, listener);
    }

    public void saveViot(VIotRequestBody body, Response.ResponseListener listener) {
        enqueueRequest(server.saveDevice(body), 17668, body, listener);
    }

    public void postViotControl(VIotRequestBody body, Response.ResponseListener listener) {
        enqueueRequest(server.control(body), 17670, body, listener);
    }

    public void getViotStyles(String schoolId, Response.ResponseListener listener) {
        enqueueRequest(server.getStyles(schoolId), 17673, schoolId, listener);
    }

    public void getViotStyleDetails(String styleId, Response.ResponseListener listener) {
        enqueueRequest(server.getStyleDetails(styleId), 17674, styleId, listener);
    }

    /** Saves a style; a style sent with its unbind flag is unbound the same way (request 17675). */
    public void submitViotStyle(VIotRequestBody body, Response.ResponseListener listener) {
        // This and addViotStyle make the same saveStyle call under the same code 17675, so their
        // responses cannot be told apart by request code.
        enqueueRequest(server.saveStyle(body), 17675, body, listener);
    }

    public void addViotStyle(VIotRequestBody body, Response.ResponseListener listener) {
        enqueueRequest(server.saveStyle(body), 17675, body, listener);
    }
}
