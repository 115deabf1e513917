package cn.soldalix.architecture.streaming_console;

import cn.soldalix.groups.logic.transport.data.ApiResult;
import cn.soldalix.groups.logic.transport.data.CommandRequest;

/**
 * 录播盒客户端
 * <p>
 * The console's line to a recording box: {@link #login} connects to the box's address, {@link
 * #send} hands it a command (start, pause, stop a stream or a recording, set the model...), and
 * the box's replies come back as {@link ApiResult}s.
 */
public interface VboxClient {

    void setConnectListener(VboxConnectListener listener);

    void setResultListener(VboxResultListener listener);

    void login(String url);

    void send(CommandRequest request);

    void release();

    interface VboxConnectListener {
        /** The connection to the box opened (true) or failed (false). */
        void onVboxConnected(boolean yes);
    }

    interface VboxResultListener {
        /** A reply of the box; null when it could not be read. */
        void onCommandResult(ApiResult result);
    }
}
