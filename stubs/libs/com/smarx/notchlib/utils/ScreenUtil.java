// Stand-in for notchlib's screen helpers (com.smarx.notchlib), which no registry serves.
package com.smarx.notchlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

public final class ScreenUtil {
    private ScreenUtil() {
    }

    /** Height of the status bar from the framework dimension, 0 if it has none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Real height of the display, system bars included. */
    public static int getScreenRealHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    /** Height of the top cutout (the notch), 0 without one. */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        int height = 0;
        for (Rect rect : cutout.getBoundingRects()) {
            height = Math.max(height, rect.bottom);
        }
        return height;
    }

    /** Whether the window is laid out full screen (no status bar shown). */
    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
