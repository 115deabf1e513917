/*
 * Checks whether runtime permissions are held and asks for missing ones through a PermissionHelper
 * built from an activity or support fragment host. It turns the platform's parallel arrays of
 * names and results into granted and denied lists. Both requestPermissions overloads go through
 * request, which skips straight to onRequestPermissionsResult when nothing is missing. Otherwise
 * the host must later pass its own result callback into onRequestPermissionsResult so that
 * listeners hear the answer. A listener is called only for a list that is not empty.
 */
package cn.soldalix.groups.utils.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import cn.soldalix.groups.utils.easypermissions.host.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: whether they are held, asking for them through the host's
 * PermissionHelper, and sorting the answer into granted and denied for the listeners.
 */
public class PermissionUtils {

    /** Told which of the asked permissions were granted and which denied. */
    public interface PermissionResultListener extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    /** True when every permission is held (always below API 23). */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // Before Marshmallow, permissions are granted at install time, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first missing permission; an empty list counts as all held.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(@NonNull Activity host, @NonNull String rationale,
                                          @StringRes int positiveButton, @StringRes int negativeButton,
                                          int requestCode, @NonNull String... perms) {
        request(PermissionHelper.of(host), host, rationale, positiveButton, negativeButton, requestCode, perms);
    }

    public static void requestPermissions(@NonNull Fragment host, @NonNull String rationale,
                                          @StringRes int positiveButton, @StringRes int negativeButton,
                                          int requestCode, @NonNull String... perms) {
        request(PermissionHelper.of(host), host, rationale, positiveButton, negativeButton, requestCode, perms);
    }

    /**
     * Held permissions are reported granted at once, without asking; otherwise the helper asks
     * (with its rationale when one is due).
     */
    private static void request(PermissionHelper helper, Object host, String rationale, int positiveButton,
                                int negativeButton, int requestCode, String... perms) {
        Context context = helper.getContext();
        // A null context skips the shortcut, and the helper is asked anyway.
        if (context != null && hasPermissions(context, perms)) {
            // A fresh int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every permission is reported granted to the host itself.
            int[] granted = new int[perms.length];
            onRequestPermissionsResult(requestCode, perms, granted, host);
            return;
        }
        helper.requestPermissionsOrRationale(rationale, positiveButton, negativeButton, requestCode, perms);
    }

    /** Sorts the answer and tells each receiver that listens. */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A result missing for a permission counts as denied, as when the array is shorter or
            // empty after an interrupted request. For example, permissions {A, B} with results
            // {GRANTED} give granted [A] and denied [B].
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            // Receivers that are not listeners are passed over silently, so callers may hand in
            // any host objects.
            if (receiver instanceof PermissionResultListener) {
                PermissionResultListener l = (PermissionResultListener) receiver;
                if (!granted.isEmpty()) {
                    l.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    l.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
