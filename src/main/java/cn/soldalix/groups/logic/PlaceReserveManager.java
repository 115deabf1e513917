/*
 * Sends place-booking queries through the shared proxy, each under its own request id: place
 * types, time slots, booking settings, patrol items, box places and places free in a time range.
 * Some methods build the Request and enqueue it directly. Others use the base class
 * enqueueRequest, passing the id and null. onResponse only defers to the base class.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PlaceReserveServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Map;

/**
 * 场所预约的业务逻辑处理层
 */
public class PlaceReserveManager extends BaseManager implements Response.ResponseListener {

    private PlaceReserveServer placeReserveServer;

    public PlaceReserveManager(Context context) {
        super(context);
        placeReserveServer = createServer(PlaceReserveServer.class);
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
    }

    public void queryPlaceType(Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11521);
        proxy.enqueue(placeReserveServer.getPlaceType(), getContext(), request, this, responseListener);
    }

    public void queryTimeList(Map<String, String> params, Response.ResponseListener responseListener) {
        // Uses the base helper with the id and null as its third argument, instead of building a
        // Request here.
        enqueueRequest(placeReserveServer.getTimeList(params), 10765, null, responseListener);
    }

    public void queryPlacesubscribeSetting(String schoolId, Response.ResponseListener responseListener) {
        enqueueRequest(placeReserveServer.queryPlacesubscribeSetting(schoolId), 10767, null, responseListener);
    }

    /**
     * The token, check code and box sequence are passed straight to the server call with no
     * checks.
     */
    public void queryPatrolItems(String token, String checkCode, String boxSeq, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(11523);
        proxy.enqueue(placeReserveServer.getPatrolItems(token, checkCode, boxSeq), getContext(), request, this, responseListener);
    }

    public void queryVBoxPlaces(String schoolId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(10760);
        proxy.enqueue(placeReserveServer.getVBoxPlaces(schoolId), getContext(), request, this, responseListener);
    }

    public void queryPlaceListInTimeRange(Map<String, String> params, Response.ResponseListener responseListener) {
        enqueueRequest(placeReserveServer.getPlaceListInTimeRange(params), 10766, null, responseListener);
    }

    /** The places a broadcast may reach: the places of the school's boxes. */
    public void queryRanges(String schoolId, Response.ResponseListener responseListener) {
        // Reuses queryVBoxPlaces and its id 10760, so a listener cannot tell a range query from a
        // box-place query by id.
        queryVBoxPlaces(schoolId, responseListener);
    }
}
