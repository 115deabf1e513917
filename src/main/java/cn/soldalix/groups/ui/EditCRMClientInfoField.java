/*
 * Hosts either a CRM multi-select fragment or a CRM edit fragment, chosen by the integer "action"
 * extra. newViewIntent sets action 0 with a view id. newIntent sets action 1 with category, group
 * number, select mode, title and preselected ids. onCreate places the fragment in the content
 * frame only on first creation. For action 0 it also shows the soft keyboard and pans the window,
 * which keeps the focused input in view.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.soldalix.architecture.crm.CrmEditFragment;
import cn.soldalix.architecture.crm.CrmMultiSelectFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;

import java.util.ArrayList;

public class EditCRMClientInfoField extends MGBaseFragmentActivity {

    public static Intent newViewIntent(Context context, int viewID) {
        return new Intent(context, EditCRMClientInfoField.class).
                putExtra("action",0).
                putExtra("view_id",viewID);
    }

    public static Intent newIntent(Context context, String categoryType, String groupNumber, boolean isMultiSelect, String title, ArrayList<String> selectedIds)
    {
        // select_mode is 2 for multi-select and 1 otherwise, the same encoding as
        // CRMEditClientInfoField.newSelectIntent.
        return new Intent(context,EditCRMClientInfoField.class).
                putExtra("action",1).
                putExtra("category_type",categoryType).
                putExtra("group_number",groupNumber).
                putExtra("select_mode", isMultiSelect ? 2 : 1).
                putExtra("title", title).
                putExtra("selected_ids_in", selectedIds);
    }

    public static BaseFragment2 createFragment(Intent intent){
        // A missing "action" reads as 0; any value other than 1 gives CrmEditFragment.
        int action = intent.getIntExtra("action", 0);
        if(action==1)
        return createFragment(CrmMultiSelectFragment.class,intent);
        else
        return createFragment(CrmEditFragment.class,intent);
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.content_frame);
            Intent intent = getIntent();

            // Replaces only on first creation; on recreation the restored fragment is kept.
            if (savedInstanceState == null) {
                getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.content_frame, createFragment(intent)).commit();
            }
            // This sits outside the first-creation check, so the soft input mode is set again each
            // time the activity is recreated.
            if(intent.getIntExtra("action", 0)==0)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
}
