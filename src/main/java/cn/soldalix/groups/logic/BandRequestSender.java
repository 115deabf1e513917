package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.HardwareService;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Bands and badges: binding (12040, 12033), a band's newest firmware (12035), firmware versions
 * (12034), consumption records (12038) and the users of an app (12037), through {@link HardwareService}.
 */
public class BandRequestSender extends BaseManager {

    private final HardwareService server;

    public BandRequestSender(Context context) {
        super(context);
        server = createServer(HardwareService.class);
    }

    private static BandRequest bindRequest(String code, String mac) {
        BandRequest request = new BandRequest();
        request.vdevice = new BandRequest.BindResult();
        request.vdevice.studentNumber = code;
        request.vdevice.macAddress = mac;
        return request;
    }

    /** Binds a band found over Bluetooth to its holder (request 12040, as ConnectVBandFragment reads it). */
    public void bindDevice(BandRequest request, Response.ResponseListener listener) {
        enqueueRequest(server.bindBand(request), 12040, request, listener);
    }

    /** Binds a band to the number typed in and the band's address (request 12033). */
    public void bindDevice(String code, String mac, Response.ResponseListener listener) {
        BandRequest request = bindRequest(code, mac);
        enqueueRequest(server.bindBand(request), 12033, request, listener);
    }

    /**
     * Asks for a band's newest firmware, given the version the band reports and its address
     * (request 12035, whose version AboutBandFragment reads).
     */
    public void bindDeviceLegacy(String version, String mac, Response.ResponseListener listener) {
        enqueueRequest(server.checkBandVersion(version, mac), 12035, version, listener);
    }

    public void submitVersion(BandRequest request, Response.ResponseListener listener) {
        enqueueRequest(server.updateVersion(request), 12034, request, listener);
    }

    public void getConsumptionRecords(Long userId, String schoolId, int page, Response.ResponseListener listener) {
        enqueueRequest(server.getConsumeRecordsByUserId(userId, page, schoolId), 12038, userId, listener);
    }

    public void sendRequest(String userId, String appType, Response.ResponseListener listener) {
        enqueueRequest(server.getUsersByType(appType), 12037, appType, listener);
    }

    /** Unbinds a band or badge: the request carries it with status "d" (request 12032). */
    public void submitRequest(BandRequest request, Response.ResponseListener listener) {
        enqueueRequest(server.unbindBand(request), 12032, request, listener);
    }

    /** The users a pen may be bound to (request 12038, as the pen's user list reads it). */
    public void searchBindUsers(String userId, Response.ResponseListener listener) {
        enqueueRequest(server.getPenBindUsers(), 12038, userId, listener);
    }

    /** Binds a pen, by its address, to the user at a school (request 12036). */
    public void bindPen(Long schoolId, String userId, String mac, Response.ResponseListener listener) {
        BandRequest request = bindRequest(null, mac);
        request.vdevice.schoolId = schoolId;
        request.vdevice.userId = Long.valueOf(userId);
        request.vdevice.cardType = "11";
        enqueueRequest(server.bindVPEN(request), 12036, request, listener);
    }

    /** Uploads measured sport data (request 20481). */
    public void upload(BandRequest request, String extra, Response.ResponseListener listener) {
        enqueueRequest(server.uploadsSportData(request), 20481, extra, listener);
    }
}
