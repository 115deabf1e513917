/*
 * Decides from the clock and stored timestamps whether a daily check or prompt may run, and
 * whether a downloaded newer version is ready. Both due checks refuse before 06:00 local time, say
 * yes when no earlier time is stored, and otherwise compare calendar days. The ready check
 * compares a stored version code with the installed one read from the package manager.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.soldalix.groups.logic.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 检查更新的工具类
 */
public class CheckUpdateUtil {

    public static boolean isUpdateCheckDue(Context context) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 5 never count as due, even when no earlier time is stored.
        if (hour < 6) {
            return false;
        }

        Date lastTime = AppPreferences.getWelcomeCoverLastTime(context);
        if (lastTime == null) {
            return true;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        // Formatting as yyyyMMdd and parsing to an int makes later days larger numbers, so any
        // earlier calendar day gives a positive difference; a gap across a month end is more than
        // 1 but still counts as due.
        int lastDay = Integer.parseInt(format.format(lastTime));
        int currentDay = Integer.parseInt(format.format(now.getTime()));

        int diff = currentDay - lastDay;
        return !(diff < 1);
    }

    public static boolean isUpdatePromptDue(Context context) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour < 6) {
            return false;
        }

        Date lastTime = AppPreferences.getVersionLastCheckTime(context);
        if (lastTime == null) {
            return true;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        int lastDay = Integer.parseInt(format.format(lastTime));
        int currentDay = Integer.parseInt(format.format(now.getTime()));

        int diff = currentDay - lastDay;
        return !(diff < 1);
    }

    /**
     * Returns 0 when the package manager cannot find this app's own package, so a stored new
     * version code above 0 then counts as newer.
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.errorWithThrowable("CheckUpdateUtil", "getPackageInfo error.", e);
        }
        return 0;
    }

    /**
     * 是否有准备好的新的版本
     * @param context The context.
     * @return 如果有则返回true, 否则返回false
     */
    public static boolean isNewVersionAvailable(Context context) {
        int newVersionCode = AppPreferences.getVersionCodeNew(context);
        int versionCode = getVersionCode(context);
        boolean load = newVersionCode != 0 && newVersionCode > versionCode;
        return load && AppPreferences.getVersionStatusNew(context) == 5;
    }
}
