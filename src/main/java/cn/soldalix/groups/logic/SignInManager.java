/*
 * Loads the sign-in history of one laboratory through SignInServer; the empty onResponse leaves
 * the reply to the caller's listener, and nothing is cached.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SignInServer;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;

/**
 * 签到管理类
 * */

public class SignInManager  extends BaseManager implements Response.ResponseListener {

    private SignInServer signInServer;

    public SignInManager(Context context) {
        super(context);
        signInServer = createServer(SignInServer.class);
    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * 加载签到记录
     */
    public void loadSignInHistory(String laboratoryId, Response.ResponseListener responseListener) {
        Request request = new Request();
        // Request id 6912 carries no request data; laboratoryId is only sent to the server.
        request.setRequestId(6912);

        proxy.enqueue(signInServer.getSignInHistory(laboratoryId),
                getContext(), request, this, responseListener);
    }
}
