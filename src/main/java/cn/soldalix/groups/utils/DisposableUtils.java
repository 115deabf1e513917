package cn.soldalix.groups.utils;

import io.reactivex.disposables.Disposable;

/**
 * Disposes Rx subscriptions that may be null or already disposed.
 */
public class DisposableUtils {

    public static void dispose(Disposable... disposables) {
        for (Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }
}
