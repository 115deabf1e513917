/*
 * Gives static access to the app's resources after one init call, which stores the Application,
 * its Resources and the package name used to find color ids by name. Strings, drawables and colors
 * are read through the stored Application, and dimensions through the cached Resources. The hex
 * helpers turn color ints into "#rrggbb" or "#aarrggbb" text. Calling any getter before init
 * throws NullPointerException on the unset static field.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import java.lang.reflect.Field;

public final class AppResources {
    private static Resources resources;
    @SuppressLint({"StaticFieldLeak"})
    private static Application application;
    private static String packageName;

    /**
     * Pads each channel to two hex digits so the width stays fixed: 5 gives "05" and 200 gives
     * "c8", lowercase as Integer.toHexString writes it.
     */
    private static String toHexPadded(int component) {
        String hex = Integer.toHexString(component);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Alpha is written first, so 0x80FF0000 becomes "#80ff0000". toRgbHex drops alpha, so the same
     * color gives "#ff0000".
     */
    public static String toArgbHex(int argb) {
        return "#" + toHexPadded(Color.alpha(argb)) + toHexPadded(Color.red(argb)) + toHexPadded(Color.green(argb)) + toHexPadded(Color.blue(argb));
    }

    public static String toRgbHex(int rgb) {
        return "#" + toHexPadded(Color.red(rgb)) + toHexPadded(Color.green(rgb)) + toHexPadded(Color.blue(rgb));
    }

    public static void init(@NonNull Application app, String pkg) {
        application = app;
        resources = application.getResources();
        packageName = pkg;
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return application.getResources().getDrawable(id);
    }

    public static String getString(@StringRes int id) {
        return application.getResources().getString(id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return application.getResources().getStringArray(id);
    }

    public static String concatStrings(@StringRes int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int res : ids) {
            sb.append(getString(res));
        }
        return sb.toString();
    }

    /**
     * Format specifiers follow String.format with the default locale. A specifier that does not
     * fit its argument, such as %d given a String, throws IllegalFormatConversionException.
     */
    public static String formatString(@StringRes int id, Object... params) {
        String res = application.getResources().getString(id);
        return String.format(res, params);
    }

    public static int getColor(@ColorRes int id) {
        return application.getResources().getColor(id);
    }


    public static String getColorHex(@ColorRes int id) {
        int color = getColor(id);
        return toRgbHex(color);
    }

    public static String getColorResHex(@ColorRes int id) {
        return toArgbHex(getColor(id));
    }


    /**
     * Reads the name as a static field of the package's R$color class by reflection; getInt
     * ignores its argument for a static field. Any failure returns -1, such as an unknown name, a
     * missing class, or init not yet run.
     */
    public static int getColorResId(String name) {
        Class<?> rClass;
        int resId = -1;
        try {
            rClass = Class.forName(packageName + ".R$color");
            Field field = rClass.getField(name);
            resId = field.getInt(rClass);
        } catch (Exception e) {
            return resId;
        }

        return resId;
    }

    public static float getDimension(@DimenRes int id) {
        return resources.getDimension(id);
    }

    public static int getDimensionPixelOffset(@DimenRes int id) {
        return resources.getDimensionPixelOffset(id);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return resources.getDimensionPixelSize(id);
    }

    public static Resources getResources() {
        return resources;
    }

    // The names below are the other forms under which the callers read the same resources.

    public static String getString2(@StringRes int id) {
        return getString(id);
    }

    public static int getColor3(@ColorRes int id) {
        return getColor(id);
    }

    public static Drawable getDrawable2(@DrawableRes int id) {
        return getDrawable(id);
    }

    public static String joinStrings(@StringRes int... ids) {
        return concatStrings(ids);
    }

    /**
     * A call with no params, getString(id), binds to the one-argument overload instead, so
     * String.format runs only when arguments are passed.
     */
    public static String getString(@StringRes int id, Object... params) {
        return formatString(id, params);
    }
}
