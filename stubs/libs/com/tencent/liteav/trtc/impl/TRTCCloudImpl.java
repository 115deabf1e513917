// Stand-in for Tencent TRTC / LiteAV (com.tencent.trtc, com.tencent.rtmp), whose served build
// (13.x) no longer has the API this code calls; an RTC service is not rebuilt here.
package com.tencent.liteav.trtc.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.trtc.TRTCCloud;

/** The TRTCCloud of the app, with its own SDK thread for work handed to runOnSDKThread. */
public class TRTCCloudImpl extends TRTCCloud {
    private static Handler sdkHandler;
    protected final Context mContext;

    public TRTCCloudImpl(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected void runOnSDKThread(Runnable runnable) {
        synchronized (TRTCCloudImpl.class) {
            if (sdkHandler == null) {
                HandlerThread thread = new HandlerThread("TRTCSDKThread");
                thread.start();
                sdkHandler = new Handler(thread.getLooper());
            }
        }
        sdkHandler.post(runnable);
    }
}
