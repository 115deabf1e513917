/*
 * Permission helper for an Activity host that passes rationale checks and requests to
 * ActivityCompat. PermissionHelper.of returns it only on API 23 and above.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

class ActivityPermissionHelper extends PermissionHelperBase<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perms) {
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context.
        return getHost();
    }
}
