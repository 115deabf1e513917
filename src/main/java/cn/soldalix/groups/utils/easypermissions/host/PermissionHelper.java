/*
 * Common base for permission helpers that wrap an Activity, a support Fragment or a framework
 * Fragment host. The of factories pick the subclass by host type and API level.
 * requestPermissionsOrRationale is built on the abstract shouldShowRationale, showRationale and
 * requestPermissions2, which each subclass fills in. The host is set once in the constructor and
 * never changed.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public abstract class PermissionHelper<T> {

    /**
     * The host given at construction; getHost returns it without checks.
     */
    private T host;

    public PermissionHelper(@NonNull T host) {
        this.host = host;
    }

    public abstract boolean shouldShowRationale(@NonNull String perm);

    public abstract void requestPermissions2(int requestCode, @NonNull String... perms);

    public abstract void showRationale(@NonNull String rationale,
                                       @StringRes int positiveButton,
                                       @StringRes int negativeButton,
                                       int requestCode,
                                       @NonNull String... perms);

    public abstract Context getContext();

    @NonNull
    public T getHost() {
        return this.host;
    }

    public boolean hasPermissions(@NonNull String... perms) {
        for (String perm : perms) {
            // The result is true as soon as any permission reports that a rationale should be
            // shown, and false if none does or perms is empty.
            boolean hasPerm = shouldShowRationale(perm);
            if (hasPerm) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static PermissionHelper of(Fragment host) {
        // Below API 23, every factory returns LegacyPermissionHelper whatever the host type.
        if (Build.VERSION.SDK_INT < 23) {
            return new LegacyPermissionHelper(host);
        } else {
            return new SupportFragmentHelper(host);
        }
    }

    @NonNull
    public static PermissionHelper of(android.app.Fragment host) {
        if (Build.VERSION.SDK_INT < 23) {
            return new LegacyPermissionHelper(host);
        } else {
            return new FrameworkFragmentHelper(host);
        }
    }

    @NonNull
    public static PermissionHelper of(Activity host) {
        if (Build.VERSION.SDK_INT < 23) {
            return new LegacyPermissionHelper(host);
        } else {
            return new ActivityPermissionHelper(host);
        }
    }

    /**
     * 如果有权限需要显示请求理由，则显示理由，否则直接请求权限。
     *
     * @see #requestPermissions2(int, String...)
     * @see #hasPermissions(String...)
     * @see #showRationale(String, int, int, int, String...)
     */
    public void requestPermissionsOrRationale(@NonNull String rationale,
                                              @StringRes int positiveButton,
                                              @StringRes int negativeButton,
                                              int requestCode,
                                              @NonNull String... perms) {
        // Example: with two permissions where the second needs a rationale, hasPermissions is true
        // and showRationale runs, and the base helpers then make the request directly.
        if (hasPermissions(perms)) {
            showRationale(rationale, positiveButton, negativeButton, requestCode, perms);
        } else {
            requestPermissions2(requestCode, perms);
        }
    }
}
