// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. No map service is
// reached: initialising only records the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }
}
