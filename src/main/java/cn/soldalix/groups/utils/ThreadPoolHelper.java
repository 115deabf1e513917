/*
 * Hands out fixed-size thread pools through a lazily built singleton. It shuts pools down in
 * steps: an orderly shutdown, a bounded wait, then a forced stop.
 */
package cn.soldalix.groups.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper {

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call. The
     * JVM runs that initialization once, even under concurrent calls.
     */
    private static class InstanceHolder {
        private static ThreadPoolHelper instance = new ThreadPoolHelper();

    }

    public static ThreadPoolHelper getInstance(){
        return InstanceHolder.instance;
    }

    private ThreadPoolHelper() {
    }

    public ExecutorService createPool(int num) {
        return Executors.newFixedThreadPool(num);
    }

    public static void shutdownGracefully (ExecutorService executorService, int seconds) {

        if(executorService != null) {
            executorService.shutdown();

            try {
                // Waits up to seconds for running tasks. If they have not finished by then,
                // shutdownNow interrupts them and drops the queued ones.
                if(!executorService.awaitTermination(seconds, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                FileLogger.error("ThreadPoolHelper", "shutdown thread error" + e.getMessage());
                // Restores the interrupt flag that was cleared when awaitTermination threw, so
                // callers can still see the interrupt.
                Thread.currentThread().interrupt();
            } finally {
                executorService.shutdownNow();
            }
        }
    }

    public static ExecutorService newFixedThreadPool(int num) {
        return getInstance().createPool(num);
    }
}
