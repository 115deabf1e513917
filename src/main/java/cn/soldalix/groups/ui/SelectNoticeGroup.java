/*
 * Activity that hosts a SelectNoticeGroupFragment built from the launch intent. createIntent
 * records the group id, number and name, the select_all flag and, when given, the preselected ids.
 * The put helpers add an extra toast text, a title and a header_view flag.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectNoticeGroupFragment;

import java.util.ArrayList;

/**
 * 选择通知关联群组
 */
public class SelectNoticeGroup extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static SelectNoticeGroupFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectNoticeGroupFragment.class, intent);
    }

    public static Intent createIntent(Context context, String gId, String groupName, String groupNumber, ArrayList<String> selectedIds, boolean selectAll) {
        Intent intent = new Intent(context, SelectNoticeGroup.class);
        intent.putExtra("group_id", gId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("select_all", selectAll);
        // A null list and an empty list both leave selected_ids_in absent, so the fragment sees
        // the same intent for either. select_all is written regardless of the list.
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        return intent;
    }

    public static void putExToast(Intent intent, String exToast) {
        intent.putExtra("ex_toast", exToast);
    }

    public static void putTitle(Intent intent, String title) {
        intent.putExtra("title", title);
    }

    public static void putHeaderView(Intent intent, boolean headerView) {
        intent.putExtra("header_view", headerView);
    }
}
