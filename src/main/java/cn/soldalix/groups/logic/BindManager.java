/*
 * Sends one unbind request for a device on a message's card through an EvaluationServer created
 * once in the constructor.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.EvaluationServer;
import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * Unbinds a device from a message's card (request 12290).
 */
public class BindManager extends BaseManager {

    private final EvaluationServer server;

    public BindManager(Context context) {
        super(context);
        server = createServer(EvaluationServer.class);
    }

    public void unbind(BindRequest request, Response.ResponseListener listener) {
        // The same request object is passed both to server.unbind and as the third argument of
        // enqueueRequest, under request id 12290.
        enqueueRequest(server.unbind(request), 12290, request, listener);
    }
}
