/*
 * Queues the auto-record calls of the AutoRecordServer API. Each public method builds a fresh
 * Request stamped with its own request id. It then asks the server interface for the matching call
 * object and passes that, with the context, this manager and the caller's listener, to the proxy
 * from BaseManager. The caller's arguments reach the server method unchanged and in the same
 * order. Every method returns void, so results come back only through the listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AutoRecordServer;
import cn.soldalix.groups.logic.transport.data.RecordingData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class AutoRecordRequests extends BaseManager {
    /**
     * Built once by the constructor through createServer and reused by every request method, so it
     * is set before any of them can run.
     */
    private AutoRecordServer autoRecordServer;

    public AutoRecordRequests(Context context) {
        super(context);
        autoRecordServer = createServer(AutoRecordServer.class);
    }

    public void requestAutoRecordSettings(String groupId, String bundleId, Response.ResponseListener responseListener) {
        Request request = new Request();
        // The ids run from 77825 to 77831, one per method in declaration order, so no two calls in
        // this class share an id.
        request.setRequestId(77825);
        proxy.enqueue(
                autoRecordServer.getAutoRecordSettings(groupId,bundleId)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    public void saveAutoRecordSettings(RecordingData recordingData, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77826);
        proxy.enqueue(
                autoRecordServer.settingAutoRecord(recordingData)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    public void requestOnLineAutoRecordPlaceList(String groupId, String bundleId, String placeId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77827);
        proxy.enqueue(
                autoRecordServer.getOnLineAutoRecordPlaceList(groupId,bundleId,placeId)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    public void requestOnLineAutoRecordTimeTable(String groupId, String bundleId, String placeId, String date, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77828);
        proxy.enqueue(
                autoRecordServer.getOnLineAutoRecordTimeTable(groupId,bundleId,placeId,date)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    /**
     * s and e follow placeId and are passed on in that order; swapping them changes the call the
     * server receives.
     */
    public void requestOnLineAutoRecordTimeTableByDate(String groupId, String bundleId, String placeId, String s, String e, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77829);
        proxy.enqueue(
                autoRecordServer.getOnLineAutoRecordTimeTableByDate(groupId,bundleId,placeId,s,e)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    /**
     * Unlike the id-based calls, this sends one task object nested in RecordingData, as
     * saveAutoRecordSettings sends a whole RecordingData.
     */
    public void requestPushStreamVBox(RecordingData.RecordingTask recordingTask, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77830);
        proxy.enqueue(
                autoRecordServer.pushStreamVBox(recordingTask)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }

    public void requestAutorecordGroups(String groupId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(77831);
        proxy.enqueue(
                autoRecordServer.getAutorecordGroups(groupId)
                ,getContext()
                ,request
                ,this
                ,responseListener);
    }
}
