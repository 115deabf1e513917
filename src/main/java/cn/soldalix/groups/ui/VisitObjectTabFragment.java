/*
 * Shows a two-page picker for a visit object: a client tab page and a client list page in a
 * ViewPager, under a sliding tab strip whose tabs split the screen width evenly. onCreate reads an
 * optional title from the arguments. onViewCreated finds the strip and pager, sets the title and
 * back button and loads the tab titles. setupTabs then styles the strip and calls setupViewPager,
 * which builds both pages from this fragment's arguments and links the pager to the strip. Swiping
 * between pages hides the soft keyboard.
 */
package cn.soldalix.groups.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.architecture.crm.SelectCrmClientListFragment;
import cn.soldalix.architecture.crm.SelectCrmClientTabFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("SelectVisitObjectTabFragment")
public class VisitObjectTabFragment extends BaseFragment2 implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Loaded from a string array resource in onViewCreated; its length divides the screen width
     * among the tabs, and it is handed to the adapter as the page titles.
     */
    private String[] tabTitles;
    private FragmentTabAdapter tabAdapter;

    private void setupTabs() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal integer share of the window width: a 1080-pixel window with two
        // titles gives 540 pixels per tab, and any leftover pixels are dropped.
        int windowWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int width = windowWidth / tabTitles.length;
        tabStrip.setTabWidth(width);

        // Both child pages receive this fragment's own arguments, so whatever the caller put there
        // also reaches the client pages.
        setupViewPager(getArguments());
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.course_main_tab, container, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title bar's back button is handled; onViewCreated registers this fragment as
        // its listener.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }

    }

    /**
     * Set only when the arguments hold a "title" key; otherwise it stays null and onViewCreated
     * uses the default title resource.
     */
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so this fragment must be created with a
        // Bundle.
        Bundle bundle = getArguments();
        String groupNumber = bundle.getString("group_number");
        String groupName = bundle.getString("group_name");
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        if (StringUtils.isEmpty(title)) {
            UIAction.setTitle(this, R.string.visit_object_title);
        } else {
            UIAction.setTitle(this, title);
        }
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        // Must come before setupTabs, which reads tabTitles for the tab width and the
        // adapter.
        tabTitles = getResources().getStringArray(R.array.visit_object_titles);
        setupTabs();
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager(Bundle bundle) {
        // The order of this list is the page order: the client tab page first, then the client
        // list page.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        SelectCrmClientTabFragment tabFragment = (SelectCrmClientTabFragment) FragmentFactory.newInstance(SelectCrmClientTabFragment.class, bundle);
        fragmentList.add(tabFragment);
        SelectCrmClientListFragment clientFragment = (SelectCrmClientListFragment) FragmentFactory.newInstance(SelectCrmClientListFragment.class, bundle);
        fragmentList.add(clientFragment);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than held by the activity.
        tabAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragmentList, tabTitles);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip.setViewPager(viewPager);
    }

    /**
     * ViewPager切换监听
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager calls this repeatedly while a page moves, so the keyboard closes as soon
            // as a swipe starts.
            UiUtils.hideSoftInput(getActivity(), getView());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
