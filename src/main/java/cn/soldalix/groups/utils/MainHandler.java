package cn.soldalix.groups.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that passes its messages to a callback it holds weakly, so a pending message does
 * not keep a closed screen alive. Without a looper it uses the main one.
 */
public class MainHandler extends Handler {

    private final WeakReference<Handler.Callback> callback;

    public MainHandler(Handler.Callback callback) {
        this(callback, Looper.getMainLooper());
    }

    public MainHandler(Handler.Callback callback, Looper looper) {
        super(looper);
        this.callback = new WeakReference<Handler.Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback c = callback.get();
        if (c != null) {
            c.handleMessage(msg);
        }
    }
}
