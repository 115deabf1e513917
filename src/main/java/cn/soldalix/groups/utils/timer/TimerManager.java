/*
 * Schedules one-off or repeating work on either the main looper or the shared background looper.
 * Each scheduled Runnable is kept in a map under its key so that it can be cancelled. A Builder
 * collects the settings, and start() posts the task. The posted Runnable reposts itself after each
 * run while it is still the one recorded for its key, and drops its entry after a final run.
 * Cancelling, or starting another task under the same key, removes the entry, which pulls any
 * pending post and stops a running task from rescheduling.
 */
package cn.soldalix.groups.utils.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.async.BackgroundExecutor;
import cn.soldalix.groups.utils.callback.ThrowingRunnable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Delayed and repeating tasks, each under a tag by which it can be cancelled. A task runs on the
 * background looper unless onMainThread() was asked for. A new task with a tag replaces the
 * running one.
 */
public class TimerManager {

    private static volatile TimerManager instance;
    private final Map<String, Runnable> running = new HashMap<String, Runnable>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        getInstance();
    }

    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    public Builder newTimer() {
        return new Builder();
    }

    /** Stops the task with the tag; nothing happens when there is none. */
    public synchronized void cancel(String tag) {
        Runnable r = running.remove(tag);
        if (r != null) {
            // The map does not record which handler a task went to, so the task is removed from
            // both.
            main.removeCallbacks(r);
            BackgroundExecutor.getInstance().getHandler().removeCallbacks(r);
        }
    }

    public class Builder {
        private String tag;
        private long delayMillis;
        private long intervalMillis;
        private boolean repeat;
        private boolean mainThread;
        private ThrowingRunnable task;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        /** The wait before the first run. */
        public Builder delay(long time, TimeUnit unit) {
            this.delayMillis = unit.toMillis(time);
            return this;
        }

        /** The wait before the first run and, when repeating, between runs. */
        public Builder interval(long time, TimeUnit unit) {
            this.intervalMillis = unit.toMillis(time);
            // Fills the delay only when none was set yet. interval(2, SECONDS) alone waits 2000 ms
            // before the first run and between runs, while a delay set beforehand keeps its own
            // value.
            if (delayMillis == 0) {
                delayMillis = intervalMillis;
            }
            return this;
        }

        public Builder repeat() {
            this.repeat = true;
            return this;
        }

        public Builder onMainThread() {
            this.mainThread = true;
            return this;
        }

        public Builder task(ThrowingRunnable task) {
            this.task = task;
            return this;
        }

        public void start() {
            if (task == null) {
                return;
            }
            final Handler handler = mainThread ? main : BackgroundExecutor.getInstance().getHandler();
            // Without a tag, the key comes from this builder's identity, so untagged timers from
            // separate builders do not replace one another.
            final String key = tag == null ? String.valueOf(System.identityHashCode(this)) : tag;
            cancel(key);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                        FileLogger.errorWithThrowable("TimerManager", "timer task failed", e);
                    }
                    // Checking that the map still holds this Runnable stops a task that was
                    // cancelled or replaced, even from inside its own run, from posting itself
                    // again. Repeating needs a positive interval; otherwise the task runs once.
                    synchronized (TimerManager.this) {
                        if (repeat && intervalMillis > 0 && running.get(key) == this) {
                            handler.postDelayed(this, intervalMillis);
                        } else if (running.get(key) == this) {
                            running.remove(key);
                        }
                    }
                }
            };
            synchronized (TimerManager.this) {
                running.put(key, r);
            }
            handler.postDelayed(r, delayMillis);
        }
    }
}
