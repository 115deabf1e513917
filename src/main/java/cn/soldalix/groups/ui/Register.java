/*
 * Activity that shows a RegisterFragment. createIntent targets this class with no extras, and
 * createContentFragment hands the launch intent to createFragment, so the fragment is built from
 * that intent.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.RegisterFragment;

/**
 * 注册
 */
public class Register extends MGBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, Register.class);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    protected boolean isSkipAuth() {
        // Returns a constant true, whatever the intent or any stored state.
        return true;
    }

    public static RegisterFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(RegisterFragment.class, intent);
    }
}
