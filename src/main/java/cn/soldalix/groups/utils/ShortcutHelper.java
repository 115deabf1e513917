/*
 * Checks for and creates home-screen shortcuts through the legacy launcher interfaces. It queries
 * the launcher's favorites provider for any entry whose intent mentions this package. It
 * broadcasts INSTALL_SHORTCUT with the shortcut's name, icon and target intent. It also builds a
 * main-launcher Intent for a given package.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

public class ShortcutHelper {

    public static boolean hasShortcutInstalled(Context context) {
        boolean isInstallShortcut = false;
        final ContentResolver cr = context.getContentResolver();

        int version = Build.VERSION.SDK_INT;

        String AUTHORITY = "com.android.launcher.settings";
        // SDK levels below 8 use the com.android.launcher provider authority; all later levels use
        // com.android.launcher2.
        if (version < 8) {
            AUTHORITY = "com.android.launcher.settings";
        } else {
            AUTHORITY = "com.android.launcher2.settings";
        }

        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

        Cursor c = null;

        try {
            // The selection matches any favorite whose stored intent text contains the package
            // name, so the pattern is "%" + package + "%". Each %% in the format string produces
            // one literal percent sign.
            c = cr.query(CONTENT_URI,
                    new String[] { BaseColumns._ID },
                    "intent LIKE ?",
                    new String[] { String.format("%%%s%%", context.getPackageName()) },
                    null);

            if (c != null && c.moveToNext()) {
                isInstallShortcut = true;
            } else {
                isInstallShortcut = false;
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the provider, is logged and the
            // result stays false.
            Log.e("AppShortcutTool", "check has install ERROR", e);
        }  finally {
            if (c != null) {
                c.close();
            }
        }

        return isInstallShortcut;
    }

    public static void installShortcut(Context context, String shortcutName, int iconRes, Intent configIntent, boolean isAllowRepeat) {
        Intent shortcut = buildShortcutIntent(context, shortcutName, iconRes, configIntent, isAllowRepeat);
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(shortcut);
    }

    private static Intent buildShortcutIntent(Context context, String shortcutName, int iconRes, Intent configIntent, boolean isAllowRepeat) {
        Intent intent = new Intent();
        intent.putExtra("duplicate", isAllowRepeat); // 表示是否允许重复创建
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // Resource ids are positive, so 0 or less leaves the shortcut without an icon extra.
        if (iconRes > 0) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        }
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, configIntent);
        return intent;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        // The package must have a launch activity; otherwise getLaunchIntentForPackage returns
        // null and getComponent throws NullPointerException. Only the component is kept. The two
        // flags let the launch join, or reset, the package's existing task.
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setComponent(intent.getComponent());
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return launcher;
    }

}
