// Stand-in for the QQ connect SDK (com.tencent.tauth), which no registry serves.
// A sign-in service is not rebuilt: login reaches no QQ app or server and tells the listener so
// through onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class Tencent {
    public static final int ERROR_NOT_AVAILABLE = -6;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        return fail(listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return fail(listener);
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout(Context context) {
    }

    /** No QQ screen was started, so no result belongs to it. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static int fail(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, "QQ sign-in is not available", null));
            }
        });
        return ERROR_NOT_AVAILABLE;
    }
}
