/*
 * Activity that shows an ExampleCourseSelectFragment built from the launch intent. It derives from
 * AddCourse rather than directly from the base activity. createIntent sets only the type extra;
 * the group and submit_enable extras are added with the put helpers before launch.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ExampleCourseSelectFragment;

/**
 * 选择示例课程
 */
public class SelectExampleCourse extends AddCourse {
    /**
     * Overriding here replaces whatever content fragment would otherwise be inherited with the
     * ExampleCourseSelectFragment.
     */
    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static ExampleCourseSelectFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(ExampleCourseSelectFragment.class, intent);
    }

    public static Intent createIntent(Context context, String type) {
        Intent intent = new Intent(context, SelectExampleCourse.class);
        intent.putExtra("type", type);
        return intent;
    }

    public static void putGroupNumber(Intent intent, String groupNumber) {
        intent.putExtra("group_number", groupNumber);
    }

    public static void putGroupType(Intent intent, String groupType) {
        intent.putExtra("group_type", groupType);
    }

    /**
     * Also writes group_number and group_type, so it overwrites whatever putGroupNumber or
     * putGroupType set earlier on the same intent.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    public static void putSubmitEnable(Intent intent, boolean enable) {
        intent.putExtra("submit_enable", enable);
    }
}
