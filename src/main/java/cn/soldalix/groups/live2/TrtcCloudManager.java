/*
 * Lazily creates one process-wide TRTC cloud object of this subclass, with console logging
 * disabled at construction. It also adds a helper that assigns a user id to a video view on the
 * SDK thread.
 */
package cn.soldalix.groups.live2;

import android.content.Context;

import com.tencent.liteav.trtc.impl.TRTCCloudImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

public class TrtcCloudManager extends TRTCCloudImpl {

    private static volatile TRTCCloudImpl instance;

    protected TrtcCloudManager(Context context) {
        super(context);
        TRTCCloud.setConsoleEnabled(false);
    }

    public static TRTCCloud sharedInstance(Context context) {
        // Double-checked locking on the volatile field: only the first call's context is used, and
        // later calls return the existing object.
        if (instance == null) {
            synchronized (TRTCCloudImpl.class) {
                if (instance == null) {
                    instance = new TrtcCloudManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 在 SDK 线程上为视图设置用户 ID。
     */
    public void setUserIdForView(final TXCloudVideoView view, final String userId) {
        if (view != null) {
            runOnSDKThread(new Runnable() {
                @Override
                public void run() {
                    view.setUserId(userId);
                }
            });
        }
    }

    @Override
    protected void runOnSDKThread(Runnable runnable) {
        super.runOnSDKThread(runnable);
    }
}
