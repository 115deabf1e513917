/*
 * Shows teacher-space posts in tabs, one TeacherSpaceTabFragment per recognised type code taken
 * from the arguments. The tab strip is styled and the pager is built only after the first global
 * layout, because tab width depends on the view's measured width. Each child fragment receives a
 * copy of this fragment's arguments plus its own "type" and "message_type".
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 学校老师动态
 */
@FragmentName("MyTeacherSpaceTabFragment")
public class MyTeacherSpaceTabFragment extends BaseFragment2 implements View.OnClickListener {

    private PagerSlidingTabStrip mTabs;

    private ViewPager mViewPager;

    private FragmentTabAdapter mAdapter;

    /**
     * Read from the "extra_titles" and "extra_types" arguments; the adapter pairs tab titles from
     * mTitles with the fragments built from mTypes.
     */
    private String[] mTitles;
    private String[] mTypes;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitle(this, R.string.my_teacher_space_title);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);

        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // Assumes arguments are present.
        Bundle bundle = getArguments();
        mTitles = bundle.getStringArray("extra_titles");
        mTypes = bundle.getStringArray("extra_types");

        // With no titles there is nothing to show, so the screen closes itself.
        if (mTitles == null || mTitles.length < 0) {
            finishSelf();
            return;
        }

        // A missing "sub_title" is shown as an empty subtitle.
        UIAction.setSubTitle(this, StringUtils.nullToEmpty(bundle.getString("sub_title")));

        // The view's width is known only after layout. The listener removes itself on its first
        // call, so the tabs and pager are set up exactly once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = view.getWidth();
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                configureTabs(w);
                setupViewPager(getArguments());
            }
        });
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_tab, container, false);
    }

    private void configureTabs(int w) {
        mTabs.setAllCaps(false);
        mTabs.setShouldExpand(false);
        mTabs.setDrawLine(false);
        Resources resources = getResources();
        mTabs.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        mTabs.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        mTabs.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        mTabs.setTextColor(resources.getColor(R.color.second_text_color));
        mTabs.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Tabs share the width evenly using integer division. For example, 1080 px across 3 titles
        // gives 360 px each, and 1000 px gives 333 px each.
        mTabs.setTabWidth(w / mTitles.length);
    }

    private void setupViewPager(Bundle bundle) {
        ArrayList<Fragment> tabs = new ArrayList<>();
        addTabFragments(tabs, bundle);

        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        mAdapter = new FragmentTabAdapter(getChildFragmentManager(), tabs, mTitles);
        mViewPager.setAdapter(mAdapter);
        // Called after the pager has its adapter, so the strip can read the titles from it.
        mTabs.setViewPager(mViewPager);
    }

    private void addTabFragments(ArrayList<Fragment> baseFragments, Bundle bundle) {
        if (mTypes == null || mTypes.length < 0) {
            return;
        }
        // Maps "1072" to type "6", "1047" to type "3" and "1073" to type "7". Any other code is
        // skipped, so it produces no tab fragment.
        for (String id : mTypes) {
            Bundle params = new Bundle();
            // Each tab gets its own Bundle, so setting one tab's type does not change the others.
            params.putAll(bundle);
            if ("1072".equals(id)) {
                params.putString("type", "6");
                params.putString("message_type", id);
            } else if ("1047".equals(id)) {
                params.putString("type", "3");
                params.putString("message_type", id);
            } else if ("1073".equals(id)) {
                params.putString("type", "7");
                params.putString("message_type", id);
            } else {
                continue;
            }
            baseFragments.add(FragmentFactory.create(TeacherSpaceTabFragment.class, params));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            Activity activity = getActivity();
            activity.onBackPressed();
        }
    }
}
