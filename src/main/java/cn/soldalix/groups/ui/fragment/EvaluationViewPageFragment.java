/*
 * Shows a two-page summary screen in a NoScrollViewPager, where a horizontal row of tabs switches
 * the ranking and summary-list fragments instead of swiping. onCreate reads the message type,
 * group number and optional time range from the arguments. onViewCreated builds the tab list and
 * the pager, then calls initContent, which builds the pages from the same arguments.
 * SwitchTabAdapter marks one tab as selected and gives the first and last tabs rounded ends.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData.ReportTab;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("EvaluationViewPageFragment")
public class EvaluationViewPageFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; startTime and endTime stay null when their keys are
     * absent.
     */
    protected String groupNumber;

    protected String messageType;

    protected String startTime;

    protected String endTime;
    /**
     * Page titles loaded from the rank_table array resource and handed to the pager adapter.
     */
    protected String rankTitles[];

    protected NoScrollViewPager viewPager;

    private FragmentTabAdapter pagerAdapter;

    public RecyclerView switchList;

    public SwitchTabAdapter switchTabAdapter;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evalution_view_page, container, false);
    }

    /**
     * Runs at the end of onViewCreated, after viewPager and rankTitles exist, because setupPages
     * needs both.
     */
    protected void initContent(View view) {
        setupPages(getArguments());
        setBackPressEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
                break;
            }
        }
    }

    /**
     * The arguments must be set before this runs, because they are read without a null check.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        messageType = arguments.getString("message_type");
        groupNumber = arguments.getString("group_number");
        if(arguments.containsKey("start_time"))
            startTime = arguments.getString("start_time");
        if(arguments.containsKey("end_time"))
            endTime = arguments.getString("end_time");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.summary_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        viewPager = (NoScrollViewPager)view.findViewById(R.id.view_pager);
        // With scrolling turned off, pages change only through tab clicks.
        viewPager.setNoScroll(true);
        rankTitles = getResources().getStringArray(R.array.rank_table);
        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        // The adapter starts with no tabs; tabs arrive later through setNewData.
        switchTabAdapter = new SwitchTabAdapter(R.layout.summary_switch_item, null);
        switchList.setAdapter(switchTabAdapter);
        switchList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        switchTabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any exception while switching the page or tab is printed and the click is
                // ignored.
                try {
                    viewPager.setCurrentItem(position);
                    switchTabAdapter.selectTab(position);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initContent(view);
    }

    /**
     * Every page gets the same argument bundle. For message type "1186", the pages are a
     * leaderboard and a summary list with inset and approve turned off. For any other type, they
     * are a RankListFragment2 and a summary list with inset turned off, and approve is also turned
     * off on both when grade_id is non-empty.
     */
    protected void setupPages(Bundle bundle) {
        ArrayList<Fragment> fragments = new ArrayList<>();
        if ("1186".equals(messageType)) {
            SummaryLeaderboardFragment top =
                    (SummaryLeaderboardFragment) FragmentFactory
                            .create(SummaryLeaderboardFragment.class, bundle);
            fragments.add(top);
            SummaryListFragment summaryListFragment = (SummaryListFragment) FragmentFactory
                    .create(SummaryListFragment.class, bundle);
            summaryListFragment.needInset = false;
            summaryListFragment.needApprove = false;
            fragments.add(summaryListFragment);
        }
        else {
            RankListFragment2 top = (RankListFragment2) FragmentFactory
                    .create(RankListFragment2.class, bundle);
            String gradeId =  bundle.getString("grade_id");
            if(!StringUtils.isEmpty(gradeId)) {
                top.needApprove = false;
            }
            top.needInset = false;
            fragments.add(top);
            SummaryListFragment summaryListFragment = (SummaryListFragment)FragmentFactory.create(SummaryListFragment.class, bundle);
            summaryListFragment.needInset = false;
            fragments.add(summaryListFragment);
            if(!StringUtils.isEmpty(gradeId)) {
                top.needApprove = false;
                summaryListFragment.needApprove = false;
            }
        }
        // Using the child fragment manager ties the page fragments' lifetimes to this fragment.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(),fragments,
                rankTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

    }

    /** Shows the first page again, with its tab highlighted, after the pages are rebuilt. */
    protected void updatePages(boolean smoothScroll) {
        // Returns early when there are no pages, so the first page and tab are only selected when
        // they exist.
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        viewPager.setCurrentItem(0, smoothScroll);
        switchTabAdapter.selectTab(0);
    }

    public class SwitchTabAdapter extends SimpleAdapter<ReportTab> {

        public SwitchTabAdapter(int layoutResId, @Nullable List<ReportTab> list) {
            super(layoutResId, list);
        }

        /**
         * Each new list of tabs starts with its first tab selected.
         */
        @Override
        public void setNewData(@Nullable List<ReportTab> data) {
            super.setNewData(data);
            switchTabAdapter.selectTab(0);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, ReportTab item) {
            super.convert(helper, item);
            int position = helper.getAdapterPosition();
            TextView nameTv = (TextView) helper.getView(R.id.value);
            if(position == 0)
                nameTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_left_round));
            else if(position == getData().size()-1)
                nameTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_right_round));
            else nameTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_summary_switch_selector));
            helper.setText(R.id.value,item.getName());
            nameTv.setSelected(item.isSelect);
        }

        /**
         * Clears every tab's flag and then marks only the given one, so exactly one tab is
         * selected afterwards. position must index an existing tab; the whole list is then
         * redrawn.
         */
        public void selectTab(int position) {
            for (ReportTab tab:mData) {
                tab.isSelect = false;
            }
            mData.get(position).isSelect = true;
            notifyDataSetChanged();
        }
    }


}
