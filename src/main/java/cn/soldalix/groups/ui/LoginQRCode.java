/*
 * Hosts the QR-code login page. Its intent carries no extras, createFragment builds
 * LoginQRCodeFragment from that intent, and isSkipAuth answers true, as Login and ForgetPwd do.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.LoginQRCodeFragment;

/**
 * 二维码登录
 *
 */
public class LoginQRCode extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginQRCode.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static LoginQRCodeFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(LoginQRCodeFragment.class, intent);
    }

    @Override
    protected boolean isSkipAuth() {
        return true;
    }
}
