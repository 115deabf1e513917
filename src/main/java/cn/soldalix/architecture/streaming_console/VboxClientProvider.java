/*
 * Holds one WebSocket to a recording box, using OkHttp. login closes any previous socket and opens
 * a new one. send writes the command's JSON. Each incoming text frame is parsed into an ApiResult,
 * and null is used when a frame cannot be read. OkHttp calls back on its own threads, so every
 * listener call is posted to the main thread through mainHandler. A connection result is delivered
 * only if it comes from the socket that is still current, so callbacks from a replaced socket are
 * dropped.
 */
package cn.soldalix.architecture.streaming_console;

import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.logic.transport.data.ApiResult;
import cn.soldalix.groups.logic.transport.data.CommandRequest;
import cn.soldalix.groups.utils.FileLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The one {@link VboxClient} of the process: a WebSocket to the box's address; each command goes
 * as its JSON, each text frame of the box is read as an {@link ApiResult}. Listeners are called
 * on the main thread.
 */
public final class VboxClientProvider implements VboxClient {

    private static final String TAG = "VboxClient";
    /**
     * Created lazily by getInstance and kept for the life of the process; release clears its
     * socket and listeners but keeps the instance.
     */
    private static VboxClientProvider instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VboxConnectListener connectListener;
    private VboxResultListener resultListener;
    /**
     * This is the current connection, and it is null before login, after a bad address and after
     * release.
     */
    private WebSocket socket;

    /**
     * getInstance is synchronized, so two threads calling it at the same time still get a single
     * instance.
     */
    public static synchronized VboxClient getInstance() {
        if (instance == null) {
            instance = new VboxClientProvider();
        }
        return instance;
    }

    private VboxClientProvider() {
    }

    @Override
    public void setConnectListener(VboxConnectListener listener) {
        this.connectListener = listener;
    }

    @Override
    public void setResultListener(VboxResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void login(String url) {
        // The previous connection is closed before a new one is opened, so a second login replaces
        // it rather than adding to it.
        closeSocket();
        Request request;
        try {
            // OkHttp's url() throws on an address it cannot parse or on null. That case reports a
            // failed connection without any socket.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            // Not an address: the connection fails at once.
            notifyConnected(false);
            return;
        }
        socket = httpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // The WebSocket of the callback is passed along, so notifyConnected can compare it
                // with the current socket.
                notifyConnected(webSocket, true);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                ApiResult result;
                try {
                    // A reply that cannot be parsed reaches the listener as null, the same as a
                    // failed send.
                    result = ApiResult.parseJson(text);
                } catch (RuntimeException e) {
                    FileLogger.debug(TAG, "unreadable reply: " + text);
                    result = null;
                }
                final ApiResult reply = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the runnable runs, so a release before then
                        // drops the reply.
                        if (resultListener != null) {
                            resultListener.onCommandResult(reply);
                        }
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                FileLogger.debug(TAG, "connection failed: " + t);
                notifyConnected(webSocket, false);
            }
        });
    }

    @Override
    public void send(CommandRequest request) {
        // With no socket, or when OkHttp refuses to queue the message, the listener still gets a
        // null reply.
        if (socket == null || !socket.send(request.toJson())) {
            // Not connected: the console hears an empty reply and drops its loading.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (resultListener != null) {
                        resultListener.onCommandResult(null);
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        closeSocket();
        connectListener = null;
        resultListener = null;
    }

    private void closeSocket() {
        if (socket != null) {
            // Code 1000 is the WebSocket normal closure.
            socket.close(1000, null);
            socket = null;
        }
    }

    private void notifyConnected(final WebSocket from, final boolean yes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A callback from a socket that login or release has already replaced is ignored,
                // so an old failure cannot report a newer connection as lost.
                if (from == socket && connectListener != null) {
                    connectListener.onVboxConnected(yes);
                }
            }
        });
    }

    /**
     * This is used only for the bad-address case, where there is no socket to compare.
     */
    private void notifyConnected(final boolean yes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectListener != null) {
                    connectListener.onVboxConnected(yes);
                }
            }
        });
    }
}
