/*
 * Hosts the school-wide timetable as three tabs in a view pager, each an embedded table fragment
 * of a different type for the same school and date range. On creation it requests the period list
 * so the title date can open a period picker; when no name was passed in, the first period's name
 * becomes the title date. Choosing a period starts a new instance of this screen with that
 * period's range and name, then finishes the current one, so the range is fixed for the life of
 * each instance.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.FragmentListAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 全校课程表
 */

@FragmentName("CourseTableContainerFragment")
public class CourseTableContainerFragment extends AbstractMutilTabVpFragment {

    /**
     * Set in initRequester, which onActivityCreated calls after initHandler.
     */
    protected CourseTableRequest requester;

    /**
     * Period name passed in; when set, it takes precedence over the first period's name in the
     * title.
     */
    @SimpleAutowire("book_name")
    String  mName;

    @SimpleAutowire("group_number")
    String mGroupNumer;

    /**
     * Date range handed unchanged to all three tab fragments, which leave out an empty date when
     * they build their request.
     */
    @SimpleAutowire("start_time")
    String mStartTime;

    @SimpleAutowire("end_time")
    String mEndTime;

    /**
     * Set from the period response; the title click does nothing while it is null or empty.
     */
    private ArrayList<CourseTablePeriodResp.Data> periods;


    public static Intent newIntent(Context context, String groupNumber, String startTime, String endTime, String name,  Class<?> clazz) {
        // A fragment is hosted by NormalActivity; an activity class is started directly.
        Intent intent = Fragment.class.isAssignableFrom(clazz)
                ? BaseFragment.createIntent(context, clazz.asSubclass(Fragment.class)) : new Intent(context, clazz);
        // Extras go under this class's autowired keys even when clazz names a different target.
        AutowireUtils.putExtras(intent, CourseTableContainerFragment.class, groupNumber, startTime, endTime, name);
        return intent;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 15875:
                CourseTablePeriodResp ret = (CourseTablePeriodResp) response.getData();
                // The list is stored before the empty and null checks, so the picker can use it
                // even when the first entry is null.
                periods = ret.datas;
                if (Utility.isEmpty((Collection)periods))     return;
                // 默认展示第一个时间段
                CourseTablePeriodResp.Data data = periods.get(0);
                if (data == null) {
                    return;
                }
                String name = data.name;
                // A name from the launch extras is kept; the first period only fills the title
                // when none was given.
                if (StringUtils.isNotEmpty(name) && StringUtils.isEmpty(mName)) {
                    titleDateView.setText(name);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void setupViews() {
        UIAction.setTitleText(this, R.string.main_right_menu_class_schedule);
    }

    protected void initRequester() {
        requester = new CourseTableRequest(getActivity().getApplicationContext());
        requester.getCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        initRequester();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick with data replaces this screen; every other result goes to the base
        // class.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case 1:
                    CourseTablePeriodResp.Data selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
                    // Returns without finishing, so a result without a period keeps this screen
                    // open.
                    if (selectedPeriod == null)   return;
                    // The new screen for the chosen period is started first, then this one closes.
                    openPeriod(selectedPeriod);
                    finishSelf();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the title date is handled here; all other clicks go to the base class.
        switch (v.getId()){
            case R.id.title_date:
                if (Utility.isNotEmpty(periods)) {
                    SelectCoursePeriodsFragment.launchForResult(this, 1, periods);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void setupTitle(TextView v) {
        super.setupTitle(v);
        // A null name keeps the title set by the base class; an empty string still overwrites it.
        if (mName != null) {
            titleDateView.setText(mName);
        }
    }

    @Override
    protected void setupAdapter(BaseQuickAdapter adapter) {
        // Three tabs in a fixed order with the first selected; the order must match
        // createFragments, which adds types 1, 2 and 3 in the same sequence.
        super.setupAdapter(adapter);
        List<TabsResp.TabInfo.TempletInfo> tabDatas = new ArrayList<>();
        TabsResp.TabInfo.TempletInfo tempTabItem1 = new TabsResp.TabInfo.TempletInfo();
        tempTabItem1.name = getString(R.string.classess_table);
        tempTabItem1.isSelect = true;
        tabDatas.add(tempTabItem1);
        TabsResp.TabInfo.TempletInfo tempTabItem2 = new TabsResp.TabInfo.TempletInfo();
        tempTabItem2.name = getString(R.string.teach_table);
        tabDatas.add(tempTabItem2);
        TabsResp.TabInfo.TempletInfo tempTabItem3 = new TabsResp.TabInfo.TempletInfo();
        tempTabItem3.name = getString(R.string.place_table);
        tabDatas.add(tempTabItem3);
        adapter.setNewData(tabDatas);
    }

    @Override
    protected List<Fragment> createFragments(NoScrollViewPager viewPager, FragmentListAdapter fraggmentAdapter) {
        List<Fragment> fragmentList = new ArrayList<>();
        // The group number is resolved to a remote id once and shared by all three tabs.
        String remoteId = Utility.getRemoteId(getActivity(), getUserId(), mGroupNumer);
        fragmentList.add(CommCourseTableFragment.newInstance(remoteId, 1,  mStartTime, mEndTime, false));
        fragmentList.add(CommCourseTableFragment.newInstance(remoteId, 2,  mStartTime, mEndTime, false));
        fragmentList.add(CommCourseTableFragment.newInstance(remoteId, 3,  mStartTime, mEndTime, false));
        return fragmentList;
    }

    /**
     * Launches the same screen again for the chosen period, carrying its start, end and name as
     * the new extras.
     */
    protected void openPeriod(CourseTablePeriodResp.Data periodData) {
        Intent intent = newIntent(getActivity(), mGroupNumer, periodData.startTime, periodData.endTime, periodData.name, CourseTableContainerFragment.class);
        startActivity(intent);
    }

}
