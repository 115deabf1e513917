package cn.soldalix.groups.ui.userselect.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.userselect.util.UserSelectOption;

/**
 * Opens the person page that fits an option: the multiple-selection page when the option lets
 * people be selected, else the plain list, where a tap picks one person.
 */
public class UserSelectWithOptionLauncher {

    public static Intent createIntent(Context context, UserSelectOption option) {
        if (option != null && option.enableSelect) {
            return MultipleSelectUserFragment.newIntent(context, option);
        }
        return UserListFragment.newIntent(context, option);
    }
}
