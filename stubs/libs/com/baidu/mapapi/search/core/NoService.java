// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// The search service is not reached: every search answers "not found" on the main thread.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

public final class NoService {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NoService() {
    }

    /** Runs the answer on the main thread, as the SDK's callbacks come. */
    public static boolean answer(Runnable answer) {
        MAIN.post(answer);
        return true;
    }
}
