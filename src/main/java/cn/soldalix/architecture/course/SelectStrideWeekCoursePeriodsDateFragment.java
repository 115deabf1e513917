/*
 * Lists the week periods of a group, fetched from the server, with a count on each row, and lets
 * the user open one week to pick a course there. start packs the group, the cell being moved and
 * the query values into the intent, and onCreate reads them back from the arguments.
 * onActivityCreated sends the period query, and handleResponse turns its response into adapter
 * rows. Tapping a row opens SelectStrideWeekCourseFragment with request code 100, and its
 * successful result is passed unchanged to this screen's caller, so the chosen cell travels back
 * two levels.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择课表
 */
@FragmentName("SelectStrideWeekCoursePeriodsDateFragment")
public class SelectStrideWeekCoursePeriodsDateFragment extends SelectCoursePeriodsFragment {

    public String startDate;
    protected CourseTable.TableData.TableCell courseInfo;

    private  ArrayList<CourseTablePeriodResp.Data> periodList2;
    /**
     * Read from the data extra; this value, not groupId, is sent as the groupId query parameter.
     */
    private String groupIdData;
    public String groupId;
    public String groupNumber;
    public String groupName;
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 15875 is handled here as the period list; every other response goes to
        // the parent handler.
        if (requestId != 15875) {
            super.handleResponse(response);
            return;
        }
        // Hides the loading shown in onActivityCreated before the rows are filled.
        hideProgress();
        CourseTablePeriodResp stereotypeResp = (CourseTablePeriodResp) response.getData();
        showPeriods(stereotypeResp);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        CourseTableRequest request = new CourseTableRequest(getAppContext());
        showLoading(R.string.loading_data);
        // The map holds exactly the two query parameters: sdate comes from the startDate extra and
        // groupId from the data extra. Either is null if the caller passed none.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("sdate", startDate);
        map.put("groupId", groupIdData);
        request.queryPeriods(map, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results that arrive after the fragment is detached are dropped, because finishing needs
        // a host activity.
        if (!isAdded()) {
            return;
        }

        switch (requestCode) {
            // Request 100 is the week-course picker started in onItemClick; a successful result intent
            // is passed straight back to whoever started this screen.
            case 100: {
                if (resultCode == Activity.RESULT_OK) {
                    finishWithResult(intent);
                }
                break;
            } default: {
                super.onActivityResult(requestCode, resultCode, intent);
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        courseInfo =  CourseTable.TableData.TableCell.fromJson(arguments.getString("json_string"));
        groupId = arguments.getString("group_id");
        groupNumber = arguments.getString("group_number");
        groupName = arguments.getString("group_name");
        startDate = arguments.getString("startDate");
        groupIdData = arguments.getString("data");
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The row object comes straight from the adapter's list, which showPeriods filled from the
        // response.
        CourseTablePeriodResp.Data selected = (CourseTablePeriodResp.Data) adapter.getData().get(position);

        // 选择某一周
        Intent intent = SelectStrideWeekCourseFragment.createIntent(getActivity(),groupId,groupNumber,groupName,"1",selected.name);
        // The week-course screen's onCreate reads these two extras. Type is fixed to 1, and the
        // period name becomes that screen's title.
        intent.putExtra("select_course_period", selected);
        intent.putExtra("json_string", courseInfo.toJson());
        startActivityForResult(intent, 100);
    }

    /**
     * The caller picks requestCode and gets back an intent whose json_string holds the chosen
     * cell. startDate and groupIdData are stored under the keys startDate and data, which onCreate
     * reads back.
     */
    public static void start(@NonNull Fragment fragment, int requestCode, ArrayList<CourseTablePeriodResp.Data> dataList, String groupNumber,String groupId,String groupName, CourseTable.TableData.TableCell cell,String startDate,String groupIdData) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SelectStrideWeekCoursePeriodsDateFragment.class);
        intent.putExtra("period_list", dataList);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("json_string", cell.toJson());
        intent.putExtra("startDate", startDate);
        intent.putExtra("data", groupIdData);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void showPeriods(CourseTablePeriodResp stereotypeResp) {
        periodList2 = stereotypeResp.datas;

        // An empty or missing list leaves the current rows in place rather than clearing them.
        if (Utility.isCollectionNotEmpty(periodList2)) {
            adapter.setNewData(periodList2);
        }
    }

    @Override
    protected boolean isShowCount() {
        return true;
    }
    @Override
    public void bindItem(BaseRVHolderWrapper helper, CourseTablePeriodResp.Data item) {
        super.bindItem(helper, item);
        // After the parent binds the rest of the row, the period's count is written into the value
        // view through StringUtils.toSafeString.
        helper.setText(R.id.value, StringUtils.toSafeString(item.count));
    }
}
