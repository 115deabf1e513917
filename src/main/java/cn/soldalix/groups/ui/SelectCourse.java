/*
 * Activity that hosts a SelectCourseFragment built from the launch intent. There are two builders.
 * One takes the preselected ids as a single string; the other takes a list and also fixes
 * select_mode to 2 and sets a title. putHomeworkFlag can add the pHomework flag afterwards.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.SelectCourseFragment;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

/**
 * 选择课程
 */
public class SelectCourse extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static SelectCourseFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(SelectCourseFragment.class, intent);
    }

    public static Intent createIntent(Context context, String selectedIds, String groupNumber, String categoryName) {
        Intent intent = new Intent(context, SelectCourse.class);
        // A non-empty string is wrapped as a one-element list, so selected_ids_in has the same
        // ArrayList type as in createIntentWithIds. For example, "a,b" becomes a list holding the
        // single entry "a,b".
        if (!StringUtils.isEmpty(selectedIds)) {
            ArrayList<String> ids = new ArrayList<>();
            ids.add(selectedIds);
            intent.putExtra("selected_ids_in", ids);
        }
        intent.putExtra("category_name", categoryName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    public static Intent createIntentWithIds(Context context, ArrayList< String > selectedIds, String groupNumber, String title) {
        Intent intent = new Intent(context, SelectCourse.class);
        if (selectedIds != null && !selectedIds.isEmpty()) {
            intent.putExtra("selected_ids_in", selectedIds);
        }
        intent.putExtra("title", title);
        // select_mode is set only by this builder; intents from the string-based builder carry no
        // select_mode key.
        intent.putExtra("select_mode", 2);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Only ever writes true, so leaving the key absent is how false is expressed.
     */
    public static void putHomeworkFlag(Intent intent) {
        intent.putExtra("pHomework", true);
    }
}
