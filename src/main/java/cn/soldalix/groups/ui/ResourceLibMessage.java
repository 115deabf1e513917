/*
 * Activity that hosts a CourseResourceLibMessageFragment whose arguments come from the launch
 * intent. Callers build the intent with createIntent, which sets the chapter id, chapter name and
 * type extras. They may then add more string or boolean extras through the put helpers before
 * starting the activity. createContentFragment passes that same intent to createFragment.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseResourceLibMessageFragment;

public class ResourceLibMessage extends MGBaseFragmentActivity {
    /**
     * Each of the three values is stored as passed under its key. A later putExtra with the same
     * key replaces it.
     */
    public static Intent createIntent(Context context, String chapterId, String chapterName, String type) {
        Intent intent = new Intent(context, ResourceLibMessage.class);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static CourseResourceLibMessageFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(CourseResourceLibMessageFragment.class, intent);
    }

    public static void putVcType(Intent intent, String vcType) {
        intent.putExtra("vc_type", vcType);
    }

    public static void putGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    public static void putIsSelected(Intent intent, boolean isSelected) {
        intent.putExtra("is_selected", isSelected);
    }

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    public static void putCourseNumber(Intent intent, String courseNumber) {
        intent.putExtra("course_number", courseNumber);
    }

    /**
     * Writes parent_id and parent_type in one call, so the pair is set together. A second call
     * replaces both values.
     */
    public static void putParentInfo(Intent intent, String parentId, String parentType) {
        intent.putExtra("parent_id", parentId);
        intent.putExtra("parent_type", parentType);
    }
}
