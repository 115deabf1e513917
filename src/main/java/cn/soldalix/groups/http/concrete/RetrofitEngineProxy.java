/*
 * Builds Retrofit services over OkHttp with Gson and runs their calls, either in the background
 * with results posted to the main thread or on the caller's thread. createHttpServer caches one
 * Retrofit per base URL and header set, and its interceptor adds those headers to every request,
 * putting the signed-in user's current token in place of the one the headers were built with.
 * enqueue turns each reply or failure into a Response that carries the originating Request and a
 * status code, and deliver hands it to the owner and then to the listener. The debug and
 * log-to-file flags only decide where failures are written.
 */
package cn.soldalix.groups.http.concrete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.http.IRetrofitEngineProxy;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.JsonUtils;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit over OkHttp with Gson: each service gets the common headers of the app, and each reply
 * is turned into a {@link Response} delivered on the main thread.
 */
public class RetrofitEngineProxy implements IRetrofitEngineProxy {

    private static final String TAG = "RetrofitEngine";

    /**
     * Replies are posted through this handler, so owner and listener always run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the base URL with its trailing slash plus the text of the header map, so the same
     * URL with other headers gets its own client; access goes through the synchronized
     * createHttpServer.
     */
    private final Map<String, Retrofit> retrofits = new HashMap<>();
    private boolean debug;
    private boolean logToFile;

    @Override
    public synchronized <T> T createHttpServer(String baseUrl, Map<String, String> headers, Class<T> serviceClass) {
        // Copying keeps the caller's later changes to its map away from the interceptor; a null
        // map means no extra headers.
        final Map<String, String> fixedHeaders = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        // Retrofit rejects a base URL that does not end in "/", and adding it here also lets URLs
        // with and without the slash share one cache entry.
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        String key = url + fixedHeaders;
        Retrofit retrofit = retrofits.get(key);
        if (retrofit == null) {
            // The managers build their services once; a later sign-in's token replaces the one
            // these headers were built with, so requests go out as the signed-in user.
            final String builtToken = fixedHeaders.get("tokenId") != null ? fixedHeaders.get("tokenId") : fixedHeaders.get("Authorization");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        okhttp3.Request.Builder builder = chain.request().newBuilder();
                        for (Map.Entry<String, String> e : fixedHeaders.entrySet()) {
                            // The token is read for every request, so a sign-in after the service
                            // was built takes effect on the next call.
                            String token = UserInfo.getInstance().getToken();
                            // A header whose value equals the built token is replaced by the
                            // current token when both exist; e.g. built with tokenId "a" while the
                            // user now holds "b", the request carries tokenId "b". Other headers
                            // pass unchanged, and null keys or values are skipped.
                            String value = builtToken != null && token != null && builtToken.equals(e.getValue()) ? token : e.getValue();
                            if (e.getKey() != null && value != null) {
                                builder.header(e.getKey(), value);
                            }
                        }
                        return chain.proceed(builder.build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(JsonUtils.getGson()))
                    .build();
            retrofits.put(key, retrofit);
        }
        return retrofit.create(serviceClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void enqueue(Call call, Context context, final Request request,
                        final Response.ResponseListener owner, final Response.ResponseListener listener) {
        // A null call delivers nothing, so neither owner nor listener is called.
        if (call == null) {
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, retrofit2.Response r) {
                Response response = new Response();
                response.setRequestInfo(request);
                // Only a 2xx reply sets data, which is the parsed body and may itself be null; any
                // other status leaves data unset and marks the response CODE_FAILED.
                if (r.isSuccessful()) {
                    response.setData(r.body());
                } else {
                    response.setCode(Response.CODE_FAILED);
                    log("HTTP " + r.code() + " " + c.request().url(), null);
                }
                deliver(response, owner, listener);
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                if (c.isCanceled()) {
                    // A page that dropped its request (SearchMessageFragment.releaseResources) awaits no reply.
                    return;
                }
                Response response = new Response();
                response.setRequestInfo(request);
                // The failure's type decides the code through codeOf.
                response.setCode(codeOf(t));
                log("request failed " + c.request().url(), t);
                deliver(response, owner, listener);
            }
        });
    }

    @Override
    public <T> T execute(Call<T> call) {
        try {
            retrofit2.Response<T> r = call.execute();
            // A non-2xx reply and a thrown exception both give null, the same as a successful
            // empty body.
            return r.isSuccessful() ? r.body() : null;
        } catch (Exception e) {
            log("execute failed", e);
            return null;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void writeLogFileEnable(boolean enable) {
        this.logToFile = enable;
    }

    private static int codeOf(Throwable t) {
        // SocketTimeoutException, UnknownHostException and ConnectException are all IOExceptions,
        // so they are tested first; otherwise they would fall into the general network error.
        if (t instanceof SocketTimeoutException) {
            return Response.CODE_TIMEOUT;
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return Response.CODE_NO_NETWORK;
        }
        if (t instanceof IOException) {
            return Response.CODE_NETWORK_ERROR;
        }
        return Response.CODE_FAILED;
    }

    private void deliver(final Response response, final Response.ResponseListener owner,
                         final Response.ResponseListener listener) {
        // The owner is called first; the listener is skipped when it is the same object, so a
        // reply is never delivered twice to one listener.
        mainHandler.post(() -> {
            if (owner != null) {
                owner.onResponse(response);
            }
            if (listener != null && listener != owner) {
                listener.onResponse(response);
            }
        });
    }

    private void log(String message, Throwable t) {
        // Debug sends every message to logcat, while the file only gets messages with a throwable,
        // so HTTP status failures reach logcat but never the file.
        if (debug) {
            Log.d(TAG, message, t);
        }
        if (logToFile && t != null) {
            FileLogger.errorWithThrowable(TAG, message, t);
        }
    }
}
