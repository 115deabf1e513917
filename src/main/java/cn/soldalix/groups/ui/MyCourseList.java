/*
 * Hosts CourseListFragment, which is built from this activity's launching intent. createIntent
 * packs the group and contact identifiers as string extras, and setFromMe adds a boolean "from_me"
 * flag to an intent built that way.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CourseListFragment;

public class MyCourseList extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static CourseListFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(CourseListFragment.class, intent);
    }

    public static Intent createIntent(Context context, String groupNumber, String groupName, String contactId, String contactType, String contactName) {
        Intent intent = new Intent(context, MyCourseList.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("contact_type", contactType);
        intent.putExtra("contact_name", contactName);
        return intent;
    }

    /**
     * Changes the given intent in place, so call it before the intent is started.
     */
    public static void setFromMe(Intent intent, boolean fromMe) {
        intent.putExtra("from_me", fromMe);
    }
}
