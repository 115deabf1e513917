package cn.soldalix.groups.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Screen cut-outs (notches).
 */
public class DeviceUtils2 {

    /** True when the activity's window is laid out around a display cut-out. */
    public static boolean hasNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
