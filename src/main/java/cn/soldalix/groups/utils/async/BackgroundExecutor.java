package cn.soldalix.groups.utils.async;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background threads: one worker that runs tasks in the order given (the pen's dots are
 * replayed through it, stroke by stroke), and one looper thread for delayed work posted through
 * getHandler(). MGApp sets it up at start; getInstance() also works before.
 */
public class BackgroundExecutor {

    private static volatile BackgroundExecutor instance;

    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private Handler handler;

    public static void init(Context context) {
        getInstance();
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    /** A handler on the background looper thread. */
    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
