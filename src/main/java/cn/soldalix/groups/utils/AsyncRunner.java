package cn.soldalix.groups.utils;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so independent tasks don't wait for each other.
 */
public class AsyncRunner {

    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> execute(AsyncTask<P, ?, ?> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
