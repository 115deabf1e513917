package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The unread count shown on the app's launcher icon. It is kept in the preferences file
 * "badge"; launchers that show notification dots take it from the notifications themselves.
 */
public class AutowireTarget {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("badge", Context.MODE_PRIVATE);
    }

    public static void setBadgeCount(Context context, int count) {
        prefs(context).edit().putInt("count", Math.max(0, count)).apply();
    }

    public static void clearBadge(Context context) {
        prefs(context).edit().remove("count").apply();
    }

    public static int getBadgeCount(Context context) {
        return prefs(context).getInt("count", 0);
    }
}
