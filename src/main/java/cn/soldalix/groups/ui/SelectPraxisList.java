/*
 * Activity that hosts a SelectPraxisListFragment built from the launch intent. Its builder maps
 * the series and parent arguments onto the chapter_id and chapter_name extras, alongside the group
 * number and any preselected ids.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectPraxisListFragment;

import java.util.ArrayList;

public class SelectPraxisList extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static SelectPraxisListFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectPraxisListFragment.class, intent);
    }

    /**
     * selected_ids_in is written only for a non-null, non-empty list, so an empty list sends no
     * selection key at all.
     */
    public static Intent createIntent(Context context, String series, String parent, String groupNumber, ArrayList<String> selectedIds) {
        //series   章节Id
        //parent   章节名称
        Intent intent = new Intent(context, SelectPraxisList.class);
        intent.putExtra("chapter_id", series);
        intent.putExtra("chapter_name", parent);
        intent.putExtra("group_number", groupNumber);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        return intent;
    }

    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }

    /**
     * Stored under the upper-case key IS_MY_SELF, unlike the lower-case keys elsewhere, so the
     * reading side must use that exact spelling.
     */
    public static void putIsMySelf(Intent intent, boolean isMyQuestionAdd) {
        intent.putExtra("IS_MY_SELF", isMyQuestionAdd);
    }
}
