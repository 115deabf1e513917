/*
 * Builds intents that open NormalActivity with a fragment class named in the extra na_zz, plus
 * optional flags, group details and arguments. Every builder goes through the three-argument
 * createFragmentIntent, and the put methods add to and return the same intent.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

public class NormalActivityUtil {
    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> z) {
        return createFragmentIntent(context, z, (Bundle) null);
    }

    public static Intent putSsFlag(Intent intent) {
        return intent.putExtra("na_ss", true);
    }

    /**
     *
     * @param context  The context.
     * @param z The page which the activity will linked to.
     * @param extras The arguments which will be delivered,non-essential
     * @return The intent.
     */
    public static Intent createFragmentIntent(Context context, Class<? extends Fragment> z, Bundle extras) {
        Intent intent = new Intent(context, NormalActivity.class);
        // Extras are copied first and na_zz is written after, so a na_zz key inside extras is
        // replaced by the name of z.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("na_zz", z.getName());
        return intent;
    }

    public static Intent putBackFlag(Intent intent) {
        return intent.putExtra("na_back", true);
    }

    public static Intent putGroupExtras(Intent intent, String groupId, String displayNumber,
                                        String groupName, String groupType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", displayNumber);
        // A null name or type is left out rather than stored, while id and number are always
        // written.
        if (groupName != null) {
            intent.putExtra("group_name", groupName);
        }

        if (groupType != null) {
            intent.putExtra("group_type", groupType);
        }
        return intent;
    }

    public static Intent createFragmentIntentWithArgs(Context context, Class<? extends Fragment> z, Object... args) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, z);
        // Passes the intent, the fragment class and the args to AutowireUtils.injectIntentExtras
        // after na_zz is already set.
        AutowireUtils.injectIntentExtras(intent, z, args);
        return intent;
    }

    public static Intent newIntent(Context context, Class<? extends Fragment> z) {
        return createFragmentIntent(context, z);
    }
}
