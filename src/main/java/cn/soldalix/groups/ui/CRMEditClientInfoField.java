/*
 * Builds intents for a CRM field-editing screen, and uses the integer "type" extra to choose which
 * CRM fragment fills it. The static factories differ only in the extras they write. The group
 * factories all use type 2 and set "edit_type" to 0, 1 or 2. newTitledIntent uses type 3, while
 * newTypedIntent and newSelectIntent take the type from the caller. createContentFragment passes
 * the activity's intent to createFragment, which reads "type" back with a default of 2 and returns
 * the matching fragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.architecture.crm.CrmMultiSelectFragment;
import cn.soldalix.architecture.crm.CrmPickerFragment;
import cn.soldalix.architecture.crm.CrmSelectFragment;
import cn.soldalix.architecture.crm.CrmTextFieldFragment;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;

import java.util.ArrayList;

public class CRMEditClientInfoField extends MGBaseFragmentActivity {


    /**
     * Type 3 maps to CrmSelectFragment in createFragment; the title and group number ride along
     * for that fragment.
     */
    public static Intent newTitledIntent(Context context, String title, String groupNumber) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 3).
                putExtra("title", title).
                putExtra("group_number", groupNumber);
    }

    /**
     * The three group factories write identical extras apart from edit_type: 0 here, 1 in
     * newGroupEditIntent and 2 in newGroupCreateIntent. In each one the name argument is stored
     * under "group_number".
     */
    public static Intent newGroupIntent(Context context, String groupId, String name) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", name).
                putExtra("edit_type", 0);

    }

    public static Intent newGroupEditIntent(Context context, String groupId, String name) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", name).
                putExtra("edit_type", 1);
    }

    public static Intent newGroupCreateIntent(Context context, String groupId, String name) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", 2).
                putExtra("group_id", groupId).
                putExtra("group_number", name).
                putExtra("edit_type", 2);

    }

    public static Intent newTypedIntent(Context context, String groupNumber, int type) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", type).
                putExtra("group_number", groupNumber);
    }

    /**
     * select_mode is 2 for multi-select and 1 otherwise, and "submit" is always true here. The
     * caller's type decides the fragment: for example, 4 or 5 gives CrmMultiSelectFragment, and 3
     * gives CrmSelectFragment.
     */
    public static Intent newSelectIntent(Context context, String groupNumber, int type, String categoryType, boolean isMultiSelect, String title, ArrayList<String> selectedIds, String submitGroupNumber) {
        return new Intent(context, CRMEditClientInfoField.class).
                putExtra("type", type).
                putExtra("group_number", groupNumber).
                putExtra("category_type", categoryType).
                putExtra("select_mode", isMultiSelect ? 2 : 1).
                putExtra("title", title).
                putExtra("selected_ids_in", selectedIds).
                putExtra("submit", true).
                putExtra("submit_group_number", submitGroupNumber);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static BaseFragment2 createFragment(Intent intent) {
        // A missing "type" reads as 2, so a bare intent opens CrmTextFieldFragment. Any value
        // outside 1 to 5, such as 0 or 6, falls to the default branch and gets the same fragment.
        int type = intent.getIntExtra("type", 2);
        switch(type){
            default:
                return createFragment(CrmTextFieldFragment.class, intent);
            case 2:
                return createFragment(CrmTextFieldFragment.class, intent);
            case 3:
                return createFragment(CrmSelectFragment.class,intent);
            case 4:
                return createFragment(CrmMultiSelectFragment.class,intent);
            case 5:
                return createFragment(CrmMultiSelectFragment.class,intent);
            // Type 1 is the only value that opens CrmPickerFragment.
            case 1:
                return createFragment(CrmPickerFragment.class,intent);
        }
    }

}
