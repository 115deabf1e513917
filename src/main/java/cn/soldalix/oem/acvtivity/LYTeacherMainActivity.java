package cn.soldalix.oem.acvtivity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UnreadStatistics;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.MainLeftMenuFragment;
import cn.soldalix.oem.DiscoverCourseFragment;
import cn.soldalix.oem.ly_fragment.ClassMessageListFragment;
import cn.soldalix.oem.ly_fragment.ExpandableChooseGroupFragment;
import cn.soldalix.oem.ly_fragment.LyBabeGroupFragment;
import cn.soldalix.oem.view.LyAppListView;
import cn.soldalix.oem.widget.TabItemUtils;

/**
 * The teacher's home screen: Main whose left menu is the expandable group picker and whose page is
 * the class messages with their group switcher, the group's apps under it. The picker hands the
 * chosen group, the unread totals and its scan button to this activity. The bottom tabs switch
 * between the class page and the discovered courses.
 */
public class LYTeacherMainActivity extends Main {

    private LyAppListView appListView;
    private View pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appListView = new LyAppListView(this);
        ViewGroup column = (ViewGroup) findViewById(R.id.content_frame).getParent();
        column.addView(appListView);
        pages = new FrameLayout(this);
        pages.setId(R.id.main_pages);
        pages.setVisibility(View.GONE);
        column.addView(pages, new LinearLayout.LayoutParams(-1, 0, 1));
        TabLayout tabs = new TabLayout(this);
        column.addView(tabs);
        TabItemUtils.addTabItem(tabs, R.drawable.ic_main_notify, getString(R.string.main_tab_messages), "class");
        TabItemUtils.addTabItem(tabs, R.drawable.ic_tab_course, getString(R.string.main_tab_discover), "discover");
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boolean discover = "discover".equals(tab.getCustomView().getTag(R.id.tab_layout));
                findViewById(R.id.content_frame).setVisibility(discover ? View.GONE : View.VISIBLE);
                appListView.setVisibility(discover ? View.GONE : View.VISIBLE);
                pages.setVisibility(discover ? View.VISIBLE : View.GONE);
                if (discover && getSupportFragmentManager().findFragmentById(R.id.main_pages) == null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.main_pages, new DiscoverCourseFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabs.getTabAt(0).select();
    }

    @Override
    protected CardMessageListFragment createCardMessageListFragment() {
        return LyBabeGroupFragment.newInstance();
    }

    @Override
    protected void updateFragmentInfo(AbstractItemLoader.ChatCallback chatCallback) {
        super.updateFragmentInfo(chatCallback);
        CardMessageListFragment page = getContentFragment();
        if (page instanceof ClassMessageListFragment) {
            ((ClassMessageListFragment) page).onSessionUpdated(chatCallback);
        }
    }

    public LyAppListView getAppListView() {
        return appListView;
    }

    /** The groups of the left menu as it loaded them. */
    public List<AbstractItemLoader.ChatCallback> getDefaultItems() {
        Fragment menu = getSupportFragmentManager().findFragmentById(R.id.left_menu);
        return menu instanceof MainLeftMenuFragment ? ((MainLeftMenuFragment) menu).getGroups()
                : new ArrayList<AbstractItemLoader.ChatCallback>();
    }

    /** The chats under the menu's groups, one for each of the user's identities in a group. */
    public List<AbstractItemLoader.ChatCallback> getChatItems() {
        List<AbstractItemLoader.ChatCallback> chats = new ArrayList<>();
        for (AbstractItemLoader.ChatCallback group : getDefaultItems()) {
            if (group.getChildren() != null) {
                chats.addAll(group.getChildren());
            }
        }
        return chats;
    }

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
