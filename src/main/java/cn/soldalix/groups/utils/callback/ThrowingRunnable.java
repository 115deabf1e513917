/*
 * Callback with no arguments that may throw any checked exception.
 */
package cn.soldalix.groups.utils.callback;

public interface ThrowingRunnable {
    void run() throws Exception;
}
