// Stand-in for TwinklingRefreshLayout's log helper (com.lcodecore.tkrefreshlayout), which no registry serves.
package com.lcodecore.tkrefreshlayout.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String msg) {
        Log.i("TwinklingRefreshLayout", msg);
    }
}
