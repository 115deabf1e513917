/*
 * Hosts one of four group-creation fragments, chosen by the integer "group_type" extra. newIntent
 * always sets type 2, which gives CreateCrmClientFragment, and the put helpers add a parent
 * group's id, name and number. onCreate adds the fragment under the tag "saved_state" only when no
 * fragment with that tag exists, so a recreated activity keeps the restored one. Back presses go
 * to UIAction.dispatchBackPressed first.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.soldalix.architecture.crm.CreateCrmClientFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.ClassGroupFragment;
import cn.soldalix.groups.ui.fragment.PublicGroupFragment;
import cn.soldalix.groups.ui.fragment.CreateGroupFragment;
import cn.soldalix.groups.utils.UIAction;

public class CreateGroup extends MGBaseFragmentActivity {
    public static Intent newIntent(Context context){
        return new Intent(context, CreateGroup.class).
                putExtra("group_type", 2);
    }

    public static BaseFragment2 createFragment(Intent intent) {
        // A missing "group_type" reads as 0, which, like any value other than 1, 2 or 3, gives
        // CreateGroupFragment. 1 gives PublicGroupFragment and 3 gives ClassGroupFragment.
        int uiType = intent.getIntExtra("group_type", 0 );
        BaseFragment2  status = null;
        switch (uiType) {
            default:
                status =  createFragment(CreateGroupFragment.class, intent);
                break;
            case 1:
                status = createFragment(PublicGroupFragment.class,intent);
                break;
            case 3:
                status = createFragment(ClassGroupFragment.class,intent);
                break;
            case 2:
                status = createFragment(CreateCrmClientFragment.class,intent);
                break;
        }
        return status;
    }

    @Override
    public void onBackPressed() {
        // The back press closes the activity only when UIAction.dispatchBackPressed returns false.
        if (!UIAction.dispatchBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("saved_state") == null) {
            fragmentManager.beginTransaction().add(R.id.content_frame, createFragment(getIntent()), "saved_state").commit();
        }
    }
    public  static Intent putParentExtras(Intent intent, long parentId, String parentGroupName){
        // parentId is stored as a long, so the reading side has to fetch it as a long extra.
        return intent.putExtra("parent_id", parentId).
                putExtra("parent_group_name", parentGroupName);
    }
    public static Intent putParentGroupNumber(Intent intent, String groupNumber) {
        return intent.putExtra("parent_group_number", groupNumber);
    }
}
