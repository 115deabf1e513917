package app.module.feature.group.switcher;

import android.app.Activity;
import android.content.Intent;

import app.groups.leave.GroupLeaveSettingFragment;

/**
 * Opens the leave settings of a group from the leave app's summary page; the page's title names
 * the group it switches to.
 */
public class GroupSwitchHelper {

    /**
     * A positive request code starts the page for a result.
     */
    public static void open(Activity activity, String title, String groupName, String groupNumber, String groupId,
                            int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = GroupLeaveSettingFragment.newIntent(activity, groupNumber, groupName, groupId);
        intent.putExtra("title", title);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
