/*
 * Opens the password-change screen with a ChangePwdFragment built from its intent.
 * newCredentialsIntent adds the account name, old password and token. isSkipAuth returns true only
 * when both "account_name" and "token" are present, so an intent from newIntent never skips it.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChangePwdFragment;

public class ChangePwd extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context){
        return new Intent(context, ChangePwd.class);
    }

    public static Intent newCredentialsIntent(Context context, String username, String password, String token) {
        Intent intent = new Intent(context, ChangePwd.class);
        intent.putExtra("account_name", username);
        intent.putExtra("old_pwd", password);
        intent.putExtra("token", token);
        return intent;
    }

    @Override
    protected boolean isSkipAuth() {
        Intent intent = getIntent();
        // "old_pwd" plays no part in this check: an intent with an account name and a token but no
        // password still returns true.
        return intent.hasExtra("account_name")
                && intent.hasExtra("token");
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static ChangePwdFragment createFragment(Intent intent) {
        return createFragment(ChangePwdFragment.class, intent);
    }

}
