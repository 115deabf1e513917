package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.fragment.AddClassGroupFragment;
import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;

/**
 * Creates a class group under a group, or renames one when it can be edited: the name editor of
 * {@link EditSingleText} with {@link AddClassGroupFragment}.
 */
public class AddClassGroup extends EditSingleText {

    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName) {
        return new Intent(context, AddClassGroup.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName);
    }

    public static void putCanEdit(Intent intent, boolean canEdit) {
        intent.putExtra(AddClassGroupFragment.EDIT_KEY, canEdit);
    }

    @Override
    protected EditSingleTextFragment createFragmentFromIntent(Intent intent) {
        return createFragment(AddClassGroupFragment.class, intent);
    }
}
