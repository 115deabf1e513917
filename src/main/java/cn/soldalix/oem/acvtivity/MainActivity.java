/*
 * Adds a page container and a bottom tab bar to the column that holds content_frame in the Main
 * home screen. A tab selection hands the tab's tag to showPage. showPage either shows
 * content_frame for the message cards or puts a new fragment into the container in place of
 * content_frame. createLeftMenuFragment keeps the menu it makes, so getGroups can read that menu's
 * groups later.
 */
package cn.soldalix.oem.acvtivity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;
import cn.soldalix.oem.FindCourseListFragment;
import cn.soldalix.oem.SessionListFragment;
import cn.soldalix.oem.WorkSpaceFragment;
import cn.soldalix.oem.widget.TabItemUtils;

import java.util.List;

/**
 * The tabbed home screen: Main, whose pages (sessions, workspace) share the groups that its left
 * menu has loaded. The bottom tabs switch between the message cards, those pages and the courses.
 */
public class MainActivity extends Main {

    /**
     * Set only in createLeftMenuFragment; until then getGroups returns null.
     */
    private MainLeftExpandMenuFragment groupMenu;
    /**
     * Hidden at start, so content_frame shows first.
     */
    private View pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup column = (ViewGroup) findViewById(R.id.content_frame).getParent();
        pages = new FrameLayout(this);
        pages.setId(R.id.main_pages);
        pages.setVisibility(View.GONE);
        // -1 is MATCH_PARENT, and height 0 with weight 1 lets the pages take the column's spare
        // height. These LinearLayout params assume the column is a LinearLayout.
        column.addView(pages, new LinearLayout.LayoutParams(-1, 0, 1));
        TabLayout tabs = new TabLayout(this);
        column.addView(tabs);
        // The tags are the strings showPage compares. "messages" matches none of them, so it shows
        // content_frame.
        TabItemUtils.addTabItem(tabs, R.drawable.ic_main_notify, getString(R.string.main_tab_messages), "messages");
        TabItemUtils.addTabItem(tabs, R.drawable.ic_list, getString(R.string.main_tab_sessions), "sessions");
        TabItemUtils.addTabItem(tabs, R.drawable.ic_matrix, getString(R.string.work_space), "workspace");
        TabItemUtils.addTabItem(tabs, R.drawable.ic_tab_course, getString(R.string.main_tab_courses), "courses");
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage((String) tab.getCustomView().getTag(R.id.tab_layout));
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

    /** Shows the message cards, or the sessions, workspace or courses page in their place. */
    private void showPage(String tag) {
        // Every selection builds a new fragment, so returning to a tab starts that page afresh. An
        // unknown tag gives null and the message cards.
        Fragment page = "sessions".equals(tag) ? SessionListFragment.newInstance()
                : "workspace".equals(tag) ? WorkSpaceFragment.newInstance()
                : "courses".equals(tag) ? new FindCourseListFragment() : null;
        findViewById(R.id.content_frame).setVisibility(page == null ? View.VISIBLE : View.GONE);
        pages.setVisibility(page == null ? View.GONE : View.VISIBLE);
        if (page != null) {
            // replace drops the earlier page. Going back to messages leaves the last page in the
            // container, only hidden.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_pages, page).commit();
        }
    }

    @Override
    protected BaseListFragment createLeftMenuFragment() {
        groupMenu = MainLeftExpandMenuFragment.newInstance();
        return groupMenu;
    }

    /** The user's groups as the left menu last loaded them; null before the menu exists. */
    public List<AbstractItemLoader.ChatCallback> getGroups() {
        return groupMenu != null ? groupMenu.getGroups() : null;
    }
}
