/*
 * Opens a screen whose content is a DirectAddPersonFragment built from the launching intent.
 * newIntent writes the group number, name and type as strings. The put helpers add an other-group
 * flag, a title, and a list of contacts sent as Parcelables under "data".
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.DirectAddPersonFragment;

import java.util.ArrayList;

/**
 * 直接加人
 */
public class DirectAddPerson extends MGBaseFragmentActivity {

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupType) {
        Intent intent = new Intent(context, DirectAddPerson.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_type", groupType);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static DirectAddPersonFragment createFragment(Intent intent) {
                return createFragment(DirectAddPersonFragment.class, intent);
            }

    public static void putOtherGroup(Intent intent, boolean otherGroup) {
        // The key is "EXTR_OTHER_GROUP", unlike the lower-case keys around it, so the reading side
        // has to use that exact string.
        intent.putExtra("EXTR_OTHER_GROUP", otherGroup);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void putContacts(Intent intent, ArrayList<LocalContactsManager.ContactEntity> contacts) {
        // The contacts go under the generic key "data" as a Parcelable list.
        intent.putParcelableArrayListExtra("data", contacts);
    }
}
