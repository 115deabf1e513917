package cn.soldalix.architecture.crm.open_an_account;

import android.content.Context;
import android.content.Intent;

/**
 * The name the message cards use for OpenAnAccountExecuteFragment, the screen that executes an
 * open-account message (type 1287); both intents open that screen.
 */
public class OpenAccountFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber) {
        return OpenAnAccountExecuteFragment.newIntent(context, msgId, groupNumber);
    }

    public static Intent createIntent(Context context, String msgId, String groupNumber) {
        return OpenAnAccountExecuteFragment.newIntent(context, msgId, groupNumber);
    }
}
