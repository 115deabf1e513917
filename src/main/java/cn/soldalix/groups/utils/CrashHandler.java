/*
 * Records an uncaught exception and then passes it on. uncaughtException first hands the crash to
 * FileLogger, then writeReport builds a text file from the four static append methods (device,
 * system, environment, memory), the thread name and the stack trace, and finally calls the handler
 * that was the default when this object was constructed. The append methods are public and take
 * the separator as an argument, so the same text can be built on one line or on many.
 */
package cn.soldalix.groups.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches crashes: logs them through FileLogger, writes a crash report into
 * files/APP_DIR/crash/, then hands the crash to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The application context when there is one, so the handler does not hold on to an activity;
     * it supplies the files directory, package info and system services.
     */
    private final Context context;
    private final String appDir;
    /**
     * Read once in the constructor, so the object must be built while the earlier handler is still
     * the default; otherwise it would capture itself, a case the check in uncaughtException skips.
     */
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, String appDir) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appDir = appDir;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Throwable is caught so that a failure while logging or writing the report never keeps
        // the crash from reaching the earlier handler.
        try {
            FileLogger.logUncaughtException(t, e);
            writeReport(t, e);
        } catch (Throwable ignored) {
        }
        // The self check stops endless recursion; with no earlier handler the crash ends here once
        // recorded.
        if (previous != null && previous != this) {
            previous.uncaughtException(t, e);
        }
    }

    /** Writes the crash report; the file, or null when it could not be written. */
    File writeReport(Thread t, Throwable e) {
        File dir = new File(new File(context.getFilesDir(), appDir), "crash");
        // If the folder is missing and cannot be made, no report is written and null is returned.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The stamp has one-second resolution, so two crashes in the same second share a name and
        // FileWriter replaces the first file.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + stamp + ".txt");
        PrintWriter w = null;
        try {
            w = new PrintWriter(new FileWriter(file));
            StringBuilder sb = new StringBuilder();
            // Each append method gets "\n" as separator and a newline is added between the
            // sections, so every key=value pair sits on its own line.
            appendDeviceInfo(context, sb, "\n");
            sb.append('\n');
            appendSystemInfo(context, sb, "\n");
            sb.append('\n');
            appendEnvironmentInfo(context, sb, "\n");
            sb.append('\n');
            appendMemoryInfo(context, sb, "\n");
            w.println(sb);
            w.println("Thread=" + (t == null ? "" : t.getName()));
            e.printStackTrace(w);
            return file;
        } catch (Exception ex) {
            // Any failure while writing gives null; the writer is still closed in finally.
            return null;
        } finally {
            if (w != null) {
                w.close();
            }
        }
    }

    /** Brand, model and device, joined by split. */
    public static void appendDeviceInfo(Context context, StringBuilder sb, String split) {
        sb.append("Brand=").append(Build.BRAND).append(split)
                .append("Model=").append(Build.MODEL).append(split)
                .append("Device=").append(Build.DEVICE);
    }

    /** Android version and the app's version. */
    public static void appendSystemInfo(Context context, StringBuilder sb, String split) {
        sb.append("Android=").append(Build.VERSION.RELEASE).append(split)
                .append("SDK=").append(Build.VERSION.SDK_INT);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Added only when the package lookup succeeds, as versionName_versionCode, e.g.
            // "1.2.0_15".
            sb.append(split).append("App=").append(pi.versionName).append('_').append(pi.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /** Locale, screen density and the network state. */
    public static void appendEnvironmentInfo(Context context, StringBuilder sb, String split) {
        sb.append("Locale=").append(Locale.getDefault()).append(split)
                .append("Density=").append(context.getResources().getDisplayMetrics().densityDpi).append(split)
                .append("Network=").append(Utility.getNetworkType(context));
    }

    /** Free and total memory of the device and the heap of this process, in KB. */
    public static void appendMemoryInfo(Context context, StringBuilder sb, String split) {
        // Without the activity service only the two heap lines are written.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Byte counts are divided by 1024, e.g. 2,147,483,648 bytes gives 2097152; the
            // trailing separator joins these lines to the heap lines.
            sb.append("AvailMem=").append(mi.availMem / 1024).append(split)
                    .append("TotalMem=").append(mi.totalMem / 1024).append(split)
                    .append("LowMemory=").append(mi.lowMemory).append(split);
        }
        Runtime rt = Runtime.getRuntime();
        // HeapUsed is the heap the VM has allocated minus its free part; HeapMax is the most the
        // VM will try to use.
        sb.append("HeapUsed=").append((rt.totalMemory() - rt.freeMemory()) / 1024).append(split)
                .append("HeapMax=").append(rt.maxMemory() / 1024);
    }
}
