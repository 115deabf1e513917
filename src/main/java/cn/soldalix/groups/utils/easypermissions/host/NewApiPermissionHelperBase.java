/*
 * Base for helpers on API 23 and above whose showRationale requests the permissions at once
 * instead of showing a dialog; the rationale text and button ids are ignored.
 * SupportFragmentHelper extends it.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public abstract class NewApiPermissionHelperBase<T> extends PermissionHelper<T> {

    public NewApiPermissionHelperBase(@NonNull T host) {
        super(host);
    }

    @SuppressLint("NewApi")
    @Override
    public void showRationale(@NonNull String rationale,
                              int positiveButton,
                              int negativeButton,
                              int requestCode,
                              @NonNull String... perms) {

        // 不显示理由对话框，直接按宿主类型请求权限
        if (getHost() instanceof Fragment) {
            // A new helper is made through PermissionHelper.of for the host's type, so the request
            // uses that type's API. A host of none of the three types does nothing.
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
