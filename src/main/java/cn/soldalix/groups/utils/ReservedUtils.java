/*
 * Does nothing: setEnabled passes its flag to applyReserved, whose body is empty.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

public class ReservedUtils {
    public static void applyReserved(Context context, boolean from) {
        // Do nothing
    }

    public static void setEnabled(Context context, boolean enabled) {
        applyReserved(context, enabled);
    }
}
