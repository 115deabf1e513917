// Stand-in for notchlib (com.smarx.notchlib), which no registry serves. Reads the display cutout
// that Android 9+ reports for the window; older devices report no notch.
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /** Lets the window draw into the cutout area (Android 9+). */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** Whether the activity's window reports a display cutout. */
    public boolean hasNotch(Activity activity) {
        return cutout(activity) != null;
    }

    /** Calls back once the decor view is attached, with the cutout's bounding rects. */
    public void getNotchInfo(final Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                DisplayCutout cutout = cutout(activity);
                info.hasNotch = cutout != null;
                info.notchRects = cutout == null ? null : new ArrayList<>(cutout.getBoundingRects());
                callback.onResult(info);
            }
        });
    }

    private static DisplayCutout cutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
