package cn.soldalix.groups.utils.async;

import cn.soldalix.groups.utils.FileLogger;

/**
 * A task for BackgroundExecutor. An exception it throws is logged, not passed to the thread.
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract void onRun() throws Exception;

    @Override
    public final void run() {
        try {
            onRun();
        } catch (Exception e) {
            FileLogger.errorWithThrowable("BackgroundTask", "task failed", e);
        }
    }
}
