/*
 * Hosts the forgot-password page. Its content is an InputPictureVerifyCodeFragment made with 1 and
 * the forget_pwd_title string. The launching intent carries no extras.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.InputPictureVerifyCodeFragment;

/**
 * 忘记密码页面
 */
public class ForgetPwd extends MGBaseFragmentActivity {

    /**
     * The context is needed here to resolve the title string resource before the fragment is
     * built.
     */
    public static InputPictureVerifyCodeFragment createFragment(Context context, Intent intent){
        return InputPictureVerifyCodeFragment.newInstance(1,context.getString(R.string.forget_pwd_title));
    }
    @Override
    protected Fragment createContentFragment() {
        return createFragment(this, getIntent());
    }

    public static Intent createIntent(Context context) {

        return new Intent(context, ForgetPwd.class);
    }

    /**
     * Answers true to the base activity's isSkipAuth hook, as Login and LoginQRCode do.
     */
    @Override
    protected boolean isSkipAuth() {
        return true;
    }
}
