/*
 * Sends four deposit room requests: help open, back room, confirm back room and allot. Each passes
 * the caller's OpenAllotData straight to its DepositServer call. Each method tags a bare Request
 * with a numeric id through setRequestId and enqueues it with this manager and the caller's
 * listener. The class's own onResponse does nothing.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.DepositServer;
import cn.soldalix.groups.logic.transport.data.OpenAllotData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

public class DepositLogic extends BaseManager implements Response.ResponseListener {

    private DepositServer server;

    public DepositLogic(Context context) {
        super(context);
        server = createServer(DepositServer.class);
    }

    public void openHelp(OpenAllotData data, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(12288);
        RequestExecutor.enqueue(server.helpOpen(data), getContext(), request, this, r);
    }

    public void backRoom(OpenAllotData data, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(12289);
        RequestExecutor.enqueue(server.backRoom(data), getContext(), request, this, r);
    }

    public void confirmBackRoom(OpenAllotData data, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(12290);
        RequestExecutor.enqueue(server.confirmBackRoom(data), getContext(), request, this, r);
    }

    /**
     * Empty, so an answer to any of these requests changes no state in this manager.
     */
    @Override
    public void onResponse(Response response) {
    }

    /** Allots storage (request 12289, as the publish footer reads it). */
    public void submitAllot(OpenAllotData data, Response.ResponseListener r) {
        Request request = new Request();
        // Shares 12289 with backRoom; the two differ only in calling server.allot instead of
        // server.backRoom, so a listener keyed on the id cannot tell their answers apart.
        request.setRequestId(12289);
        RequestExecutor.enqueue(server.allot(data), getContext(), request, this, r);
    }
}
