/*
 * Shows homework statistics in five tabs (submitted, not submitted, reviewed, not reviewed,
 * excellent) inside a ViewPager that is kept in step with a RadioGroup. createIntent stores the
 * search options as JSON under "options", and onCreate parses them back. Their key feeds the first
 * two tabs, and the full options feed the other three. The right title button shows a remind label
 * only on the not-submitted tab, where tapping it opens the remind screen. Destroying the view
 * asks MessageManager to refresh the search list.
 */
package app.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校作业 统计的具体内容(已交、未交、已批、未批、优秀)
 */
@FragmentName("HomeWorkStatisticsDetailsFragment")
public class HomeWorkStatisticsDetailsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    private RadioGroup radioGroup;

    /** tab列表 */
    private List<Fragment> fragments;

    /**
     * Built in initPages over the same list held in fragments.
     */
    private ResultPagerAdapter pagerAdapter;
    private LaunchParams.SearchParams options;
    private Button rightButton;
    /**
     * Taken from the options. The first two tabs and the remind screen need it, and an empty key
     * makes the right button do nothing.
     */
    private String key;//查询key

    /**
     * The options are serialized to JSON here because onCreate reads them back from the "options"
     * argument.
     */
    public static Intent createIntent(Context context, LaunchParams.SearchParams options){
        Intent intent = NormalActivity.buildIntent(context, HomeWorkStatisticsDetailsFragment.class);
        intent.putExtra("options", options.toJson());
        return intent;
    }

    // 初始化分页页面
    private void initPages() {
        // Page order 0 to 4 must match the radio-button mapping in both onCheckedChanged and
        // onPageSelected.
        fragments = new ArrayList<Fragment>();
        fragments.add(HomeworkStatisticsUsersItemFragment.newInstance(key, "1", 1));//已提交
        fragments.add(HomeworkStatisticsUsersItemFragment.newInstance(key, "2", 2));//未提交
        fragments.add(HomeworkOnlineItemTypeDetailFragment.newInstance(options, "3", 3));//已点评
        fragments.add(HomeworkOnlineItemTypeDetailFragment.newInstance(options, "4", 4));//未点评
        fragments.add(HomeworkOnlineItemTypeDetailFragment.newInstance(options, "5", 5));//优秀作业
        pagerAdapter = new ResultPagerAdapter(getChildFragmentManager(), fragments);
        // The listener is registered before the adapter is set, so page changes keep the radio
        // buttons and right button in step from the start.
        viewPager.addOnPageChangeListener(this);
        // ViewPager raises limits below 1 to its default of 1, so the neighbouring pages stay
        // loaded.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.homework_statistics_state_result;
    }

    // 初始化view
    private void initView(View view) {
        UIAction.setTitleText(this, R.string.recite_detail);

        rightButton = (Button) view.findViewById(R.id.title_right_btn);
        // The layout may lack a right button, so it is set up only when found.
        if ( rightButton != null ) {
            ViewUtil.showIfHidden(rightButton);
            rightButton.setOnClickListener(this);
        }

        viewPager = (ViewPager) view.findViewById(R.id.homw_work_vp);
        radioGroup = (RadioGroup) view.findViewById(R.id.home_work_rg);
        radioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        if (requestId != 6665) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            BaseResp2 baseResp2 = (BaseResp2) response.getData();
            if (baseResp2 != null &&  baseResp2 .getCode() == 1) {
                showToastText(R.string.evaluation_send_ok);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has found the ViewPager, which initPages needs.
        initPages();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unmatched id leaves currentItem at 0, the submitted tab.
        int currentItem = 0;
        switch (checkedId) {
            case R.id.rb_commited:
                currentItem = 0;
                break;
            case R.id.rb_un_commited:
                currentItem = 1;
                break;
            case R.id.rb_corrected:
                currentItem = 2;
                break;
            case R.id.rb_un_corrected:
                currentItem = 3;
                break;
            case R.id.rb_excellent_homework:
                currentItem = 4;
                break;
        }
        // The comparison ends a loop: setCurrentItem triggers onPageSelected, which checks a radio
        // button, which calls back here with the page already current.
        if (viewPager.getCurrentItem() != currentItem) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_btn) {
            // The remind screen needs both the key and a group number. On the submitted tab and on
            // tabs 2 to 4 the button does nothing.
            if (StringUtils.isEmpty(key) || StringUtils.isEmpty(options.getGroupNumber())) {
                return;
            }
            int index = viewPager.getCurrentItem();
            if (index == 0) {//已提交
                return;
            }else if (index == 1) {//未提交
                Intent intent = NormalActivity.buildRemindIntent(getActivity(), key, options.getGroupNumber());
                intent.putExtra("message_type", options.getMessageType());
                startActivity(intent);
            }
        } else {
            // Other clicks, such as the base title buttons, go to the base class.
            super.onClick(v);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            String json = bundle.getString("options");
            // Without "options" JSON, options stays null and the fragment finishes itself.
            if (json != null && json.length() > 0) {
                options = LaunchParams.SearchParams.fromJson(json);
                key = options.getKey();
            }

        }

        if(options == null){
            finishSelf();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MessageManager.sendRefreshSearchList(getActivity());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the not-submitted tab labels the right button. The empty text on every other tab
        // goes with onClick ignoring those tabs.
        if(position == 0){//已提交
            rightButton.setText("");
        }else if (position == 1) {//未提交
            rightButton.setText(R.string.remind_title);
        }else {
            rightButton.setText("");
        }

        int viewId = -1;
        switch (position) {
            case 0:
                viewId = R.id.rb_commited;
                break;
            case 1:
                viewId = R.id.rb_un_commited;
                break;
            case 2:
                viewId = R.id.rb_corrected;
                break;
            case 3:
                viewId = R.id.rb_un_corrected;
                break;
            case 4:
                viewId = R.id.rb_excellent_homework;
                break;
        }
        // Positions outside 0 to 4 leave the radio selection unchanged.
        if (viewId != -1) {
            radioGroup.check(viewId);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * 分页显示Adapter
     */
    @SuppressWarnings("deprecation")
    public class ResultPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> items;

        public ResultPagerAdapter(FragmentManager fm, List<Fragment> items) {
            super(fm);
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return items != null ? items.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return items != null ? items.get(position) : null;
        }
    }
}
