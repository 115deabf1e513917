package cn.soldalix.oem.acvtivity;

import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.oem.ly_fragment.ExpandableChooseGroupFragment;

/**
 * The teacher's home screen: Main whose left menu is the expandable group picker. The picker hands
 * the chosen group, the unread totals and its scan button to this activity.
 */
public class LYTeacherMainActivity extends Main {

    @Override
    protected BaseListFragment createLeftMenuFragment() {
        return ExpandableChooseGroupFragment.newInstance();
    }

    /** Shows the group's messages, as a pick in the left menu does on the main page. */
    public void openGroup(AbstractItemLoader.ChatCallback app, boolean alert) {
        updateGroupInfo(app, String.valueOf(app.getId()), app.getNumber(), app.getName(), app.getType(), null, alert);
    }

    public void updateUnreadSummary(UnreadStatistics.MessageSummaryResult result) {
        onRefreshEvent2(result);
    }

    /** Opens the code scanner; the camera permission is granted by then. */
    public void startScan() {
        startActivity(NormalActivity.createScanIntent(this));
    }
}
