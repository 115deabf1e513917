package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.AddCourseFragment;

/**
 * One level of the course categories (version, grade, subject) to pick from; each level opens
 * the next one with the chosen category.
 */
public class AddCourse extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(AddCourseFragment.class, getIntent());
    }

    public static Intent newIntent(Context context, String type) {
        return new Intent(context, AddCourse.class).putExtra("type", type);
    }

    public static void putTitle(String title, Intent intent) {
        intent.putExtra("title", title);
    }

    /** The chosen category's name titles the next level. */
    public static void setCategoryName(String name, Intent intent) {
        intent.putExtra("title", name);
    }

    /** The text of the choices so far titles the next level. */
    public static void putCourseText(String text, Intent intent) {
        intent.putExtra("title", text);
    }

    public static void setCategoryId(String categoryId, Intent intent) {
        intent.putExtra("category_id", categoryId);
    }
}
