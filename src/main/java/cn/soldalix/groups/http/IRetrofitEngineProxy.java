package cn.soldalix.groups.http;

import android.content.Context;

import java.util.Map;

import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import retrofit2.Call;

/**
 * Builds the Retrofit services of the managers and runs their calls.
 */
public interface IRetrofitEngineProxy {

    <T> T createHttpServer(String baseUrl, Map<String, String> headers, Class<T> serviceClass);

    /**
     * Runs the call in the background; the reply goes first to {@code owner} and then to
     * {@code listener}, both on the main thread.
     */
    void enqueue(Call call, Context context, Request request, Response.ResponseListener owner,
                 Response.ResponseListener listener);

    /**
     * Runs the call on this thread and returns the parsed body, or null when it failed.
     */
    <T> T execute(Call<T> call);

    void setDebug(boolean debug);

    void writeLogFileEnable(boolean enable);
}
