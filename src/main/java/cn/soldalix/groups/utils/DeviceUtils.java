package cn.soldalix.groups.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

/**
 * The phone's brand and the status bar styles that depend on it.
 */
public class DeviceUtils {

    /** Brands whose status bar takes dark icons over the app's light title bar. */
    private static final String[] DARK_ICON_BRANDS = {"xiaomi", "redmi", "meizu"};

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static boolean isMatchingBrand(String brand) {
        if (brand == null) {
            return false;
        }
        String b = brand.toLowerCase(Locale.US);
        for (String s : DARK_ICON_BRANDS) {
            if (b.contains(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Mode 1 draws the page under a translucent status bar; other modes clear it. */
    public static void setTranslucentStatus(Activity activity, int mode) {
        if (mode == 1) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Mode 1 gives dark status bar icons; other modes light ones. */
    public static void applyStatusBarMode(Activity activity, int mode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = mode == 1 ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }
}
