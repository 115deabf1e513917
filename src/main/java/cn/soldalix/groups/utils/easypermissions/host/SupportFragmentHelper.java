/*
 * Permission helper for a support library Fragment on API 23 and above that calls the fragment's
 * own rationale and request methods. Its showRationale comes from NewApiPermissionHelperBase and
 * requests directly.
 */
package cn.soldalix.groups.utils.easypermissions.host;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

class SupportFragmentHelper extends NewApiPermissionHelperBase<Fragment> {

    public SupportFragmentHelper(@NonNull Fragment host) {
        super(host);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }

    @Override
    public void requestPermissions2(int requestCode, @NonNull String... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // Null while the fragment is detached.
        return getHost().getActivity();
    }
}
