/*
 * Passes a manager's Retrofit call, its request record and both listeners to the engine that MGApp
 * gives for the context.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import retrofit2.Call;

/**
 * Runs a manager's call through the app's Retrofit engine.
 */
public final class RequestExecutor {

    private RequestExecutor() {
    }

    public static void enqueue(Call call, Context context, Request request,
                               Response.ResponseListener owner, Response.ResponseListener listener) {
        IRetrofitEngineProxy proxy = MGApp.getRetrofitEngine(context);
        // With no engine the call is dropped, and neither listener is told.
        if (proxy != null) {
            proxy.enqueue(call, context, request, owner, listener);
        }
    }
}
