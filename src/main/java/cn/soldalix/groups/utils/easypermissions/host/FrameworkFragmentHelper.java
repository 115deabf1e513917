/*
 * Permission helper for a framework Fragment host that calls the fragment's own permission
 * methods. PermissionHelper.of creates it only on API 23 and above, the level those methods need,
 * which is why lint is suppressed.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.support.annotation.NonNull;

class FrameworkFragmentHelper extends PermissionHelperBase<Fragment> {

    public FrameworkFragmentHelper(@NonNull Fragment host) {
        super(host);
    }

    @SuppressLint("NewApi")
    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @SuppressLint("NewApi")
    @Override
    public Context getContext() {
        // getActivity is null while the fragment is not attached.
        return getHost().getActivity();
    }
}
