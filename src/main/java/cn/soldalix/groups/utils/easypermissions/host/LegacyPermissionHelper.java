/*
 * Helper that PermissionHelper.of returns below API 23 for every host type. It never wants a
 * rationale and has no context, and both its request call and its rationale call throw
 * IllegalStateException.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

class LegacyPermissionHelper extends PermissionHelper<Object> {

    public LegacyPermissionHelper(@NonNull Object host) {
        super(host);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        // Returning false makes hasPermissions false, so requestPermissionsOrRationale goes on to
        // requestPermissions2 and throws.
        return false;
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @SuppressLint("NewApi")
    @Override
    public void showRationale(@NonNull String rationale,
                              int positiveButton,
                              int negativeButton,
                              int requestCode,
                              @NonNull String... perms) {
        throw new IllegalStateException("Should never be requesting permissions on API < 23!");
    }

    @Override
    public Context getContext() {
        return null;
    }
}
