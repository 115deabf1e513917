/*
 * Activity that hosts a SelectSymptomFragment built from the launch intent. createIntent fixes
 * category_type and select_mode and adds the title, group number and any preselected ids. The put
 * helpers add a leave flag, a remark, a pAttendance flag and a data string. The set-named methods
 * are one-line forwards to those helpers, each keeping its helper's key.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectSymptomFragment;

import java.util.ArrayList;

public class SelectSymptom extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static SelectSymptomFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectSymptomFragment.class, intent);
    }

    public static Intent createIntent(Context context, ArrayList< String > selectedIds, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectSymptom.class);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        // category_type is stored as the String "17" and select_mode as the int 2, so readers must
        // fetch each with the matching type.
        intent.putExtra("category_type", "17");
        intent.putExtra("title", title);
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static void putExtraLeave(Intent intent, boolean flag) {
        intent.putExtra("extra_leave", flag);
    }

    public static void putRemark(Intent intent, String remark) {
        intent.putExtra("remark", remark);
    }

    public static void putPAttendance(Intent intent, boolean pAttendance) {
        intent.putExtra("pAttendance", pAttendance);
    }

    public static void putData(Intent intent, String data) {
        intent.putExtra("data", data);
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context, ArrayList<String> selectedIds, String groupNumber, String title) {
        return createIntent(context, selectedIds, groupNumber, title);
    }

    /**
     * Lands under extra_leave, the same key putExtraLeave writes.
     */
    public static void setSpecial(Intent intent, boolean flag) {
        putExtraLeave(intent, flag);
    }

    public static void setCategoryRequired(Intent intent, boolean pAttendance) {
        putPAttendance(intent, pAttendance);
    }

    public static void setDescription(Intent intent, String remark) {
        putRemark(intent, remark);
    }

    /**
     * setDescription and setTemperature write remark and data respectively, through putRemark and
     * putData.
     */
    public static void setTemperature(Intent intent, String data) {
        putData(intent, data);
    }
}
