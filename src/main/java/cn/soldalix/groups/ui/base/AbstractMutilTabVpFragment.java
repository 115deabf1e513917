/*
 * Base fragment that shows a horizontal tab strip above a NoScrollViewPager put in no-scroll mode,
 * so pages change when tabs are clicked. onViewCreated finds the views, runs the setupTitle and
 * setupViews hooks, then calls initTabs and initPager in that order. Subclasses feed data in
 * through showTabs and showFragments and react to changes in onTabSelected. Selection is kept in
 * the isSelect flag of each TempletInfo, and onItemClick uses one position for the tab highlight,
 * the pager page and the callback. For that reason the tab list and the fragment list must line up
 * index for index.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.FragmentListAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * @Description 多个tab切换ViewPager
 */
@FragmentName("AbstractMutilTabVpFragment")
public abstract class AbstractMutilTabVpFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    protected RecyclerView tabList;
    protected NoScrollViewPager viewPager;
    protected TextView titleDateView;
    protected SwitchTabAdapter tabAdapter;
    /**
     * This field is created in initPager, and showFragments relies on it being set.
     */
    private FragmentListAdapter pagerAdapter;

    /**
     * A null or empty list is ignored. The offscreen limit of size minus one keeps every page
     * alive; for example, 4 fragments give a limit of 3, so the other three pages stay retained.
     */
    protected void showFragments(List<Fragment> fragments) {
        if (Utility.isCollectionNotEmpty(fragments)) {
            viewPager.setOffscreenPageLimit(fragments.size() - 1);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 创建layoutManager
     */
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The default layout is horizontal and not reversed; subclasses may override it to lay out
        // tabs differently.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    }

    /**
     * 大tab页
     */
    protected void showTabs(List<TabsResp.TabInfo.TempletInfo> tabInfos) {
        // The first tab is always reported through onTabSelected, even when it is the only one. A
        // single tab hides the strip and never reaches the adapter.
        if (Utility.isCollectionNotEmpty(tabInfos)) {
            onTabSelected(tabInfos.get(0));
            if (tabInfos.size() == 1) {
                tabList.setVisibility(View.GONE);
                return;
            }
            // The first tab is flagged before setDataList so that convert draws it highlighted.
            // This changes the caller's objects in place.
            tabInfos.get(0).isSelect = true;
            tabAdapter.setDataList(tabInfos);
        }
    }

    /**
     * 创建adapter
     */
    @NonNull
    protected BaseQuickAdapter createTabAdapter() {
        // The adapter starts with no data, and showTabs fills it later. An override must still
        // return a SwitchTabAdapter, because initTabs casts the result to one.
        return new SwitchTabAdapter(getTabItemLayout(), null);
    }

    @NonNull
    protected FragmentListAdapter createPagerAdapter() {
        return new FragmentListAdapter(getChildFragmentManager(), null);
    }

    protected void initTabs() {
        BaseQuickAdapter baseQuickAdapter = createTabAdapter();
        tabAdapter = (SwitchTabAdapter)baseQuickAdapter;
        baseQuickAdapter.setOnItemClickListener(this);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        tabList.setAdapter(baseQuickAdapter);
        tabList.setLayoutManager(layoutManager);

        // This hook runs after the click listener, adapter and layout manager are attached, so
        // subclasses see a fully wired adapter.
        setupAdapter(baseQuickAdapter);
    }

    protected void initPager() {
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setNoScroll(true);

        // When createFragments returns null, the pager stays empty until a subclass calls
        // showFragments itself.
        List<Fragment> fragments = createFragments(viewPager, pagerAdapter);
        if (fragments != null) {
            showFragments(fragments);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tab position is reused as the page index, so tab i must correspond to fragment i.
        tabAdapter.selectTab(position);
        // Passing false switches pages without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);

        TabsResp.TabInfo.TempletInfo info = (TabsResp.TabInfo.TempletInfo)adapter.getItem(position);
        onTabSelected(info);
    }

    protected abstract void setupViews();

    protected List<Fragment> createFragments(NoScrollViewPager viewPager, FragmentListAdapter pagerAdapter) {
        return null;
    }

    protected void setupAdapter(BaseQuickAdapter baseQuickAdapter) {
        return;
    }

    /**
     * tab切换回调
     */
    protected void onTabSelected(TabsResp.TabInfo.TempletInfo info) {

    }

    @LayoutRes
    protected int getTabItemLayout() {
        return R.layout.summary_switch_item;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabList = (RecyclerView) view.findViewById(R.id.switch_list);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp);
        titleDateView = (TextView) view.findViewById(R.id.title_date);
        // The fragment itself is the click listener, so taps on the title arrive in its onClick.
        titleDateView.setClickable(true);
        titleDateView.setOnClickListener(this);
        setupTitle(titleDateView);
        // setupViews runs before initTabs and initPager, so subclasses can prepare state that the
        // adapter factories and createFragments use.
        setupViews();

        initTabs();
        initPager();
    }

    protected void setupTitle(TextView titleDateView) {

    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.base_report_layout;
    }

    public class SwitchTabAdapter extends SimpleAdapter<TabsResp.TabInfo.TempletInfo> {

        public SwitchTabAdapter(int layoutResId, @Nullable List<TabsResp.TabInfo.TempletInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseRVHolderWrapper wrapper, TabsResp.TabInfo.TempletInfo item) {
            super.convert(wrapper, item);

            // The adapter position picks the background shape. With three tabs, position 0 gets
            // bg_left_round, position 2 gets bg_right_round and position 1 gets the plain
            // selector.
            int position = wrapper.getAdapterPosition();
            TextView textView = (TextView) wrapper.getView(R.id.value);
            if (position == 0) {
                textView.setBackground(AbstractMutilTabVpFragment.this.getResources().getDrawable(R.drawable.bg_left_round));
            } else if (position == getData().size() - 1) {
                textView.setBackground(AbstractMutilTabVpFragment.this.getResources().getDrawable(R.drawable.bg_right_round));
            } else {
                textView.setBackground(AbstractMutilTabVpFragment.this.getResources().getDrawable(R.drawable.bg_summary_switch_selector));
            }
            wrapper.setText(R.id.value, item.name);
            // The selected state drives the selector drawables, so the highlight follows isSelect.
            textView.setSelected(item.isSelect);
        }

        /**
         * All flags are cleared before one is set, so exactly one tab is selected; position must
         * be within mData. The full refresh redraws every tab's background and selected state.
         */
        public void selectTab(int position) {
            for (TabsResp.TabInfo.TempletInfo info : mData) {
                info.isSelect = false;
            }
            mData.get(position).isSelect = true;
            notifyDataSetChanged();
        }
    }
}
