/*
 * Uses the same direct-request showRationale as NewApiPermissionHelperBase and serves as the base
 * of ActivityPermissionHelper and FrameworkFragmentHelper. No dialog is shown, and the rationale
 * and button ids go unused.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public abstract class PermissionHelperBase<T> extends PermissionHelper<T> {

    public PermissionHelperBase(@NonNull T host) {
        super(host);
    }

    @Override
    public void showRationale(@NonNull String rationale,
                              int positiveButton,
                              int negativeButton,
                              int requestCode,
                              @NonNull String... perms) {

        // 不显示理由对话框，直接按宿主类型请求权限
        if (getHost() instanceof Fragment) {
            // PermissionHelper.of builds a fresh helper by host type on each call. On API 23 and
            // above it requests through that type's API; below that, the legacy helper throws.
            PermissionHelper.of((Fragment) getHost())
                    .requestPermissions2(requestCode, perms);
        } else if (getHost() instanceof android.app.Fragment) {
            PermissionHelper.of((android.app.Fragment) getHost())
                    .requestPermissions2(requestCode, perms);
        } else if (getHost() instanceof Activity) {
            PermissionHelper.of((Activity) getHost())
                    .requestPermissions2(requestCode, perms);
        }
    }
}
