/*
 * Shows the course table of one week period chosen on the previous screen and returns the tapped
 * cell to its caller as JSON. onCreate reads the period, the cell being moved and the title from
 * the fragment arguments. onActivityCreated queries the table for the period's start and end times
 * through the inherited courseRequest and sets the title and subtitle. The approval-person row and
 * the title-bar image button are hidden on this screen.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CourseTable;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 跨周调课时选择课程
 */
@FragmentName("SelectStrideWeekCourseFragment")
public class SelectStrideWeekCourseFragment extends PublishMediationCourseMessageFragment {

    /**
     * Read from the title argument and shown through setTitleText in onActivityCreated.
     */
    private String title;

    /**
     * Only the group fields, type and title are put here, so the caller must add
     * select_course_period and json_string itself, as the periods screen does. Without
     * select_course_period, selectedPeriod is null and onActivityCreated returns early.
     */
    public static Intent createIntent(Context context, String groupId,String groupNumber, String groupName,String type, String title) {
        Intent intent = NormalActivity.createIntent(context, SelectStrideWeekCourseFragment.class);
        NormalActivity.prepareIntent(intent);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CourseTablePeriodResp.Data period = selectedPeriod;
        // With no period nothing is queried and the title and subtitle stay unset.
        if (period == null) {
            return;
        }
        String name = period.name;
        if (StringUtils.isNotEmpty(name)) {
            titleDateView.setText(name);
        }

        startDate = selectedPeriod.startTime;
        endDate = selectedPeriod.endTime;

        // The dialog appears only when both dates are present, but the query below is sent either
        // way.
        if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
            showProgressDialog(R.string.loading_data, true);
        }
        // The query uses the id of the cell passed in the arguments, and the response reaches this
        // fragment through a weak listener.
        courseRequest.queryCourseTable(String.valueOf(selectedItem.getId()), startDate, endDate, new WeakRefResponseListener(this));

        approvalPersonView.setVisibility(View.GONE);
        setTitleText(StringUtils.toSafeString(title));
        setSubTitle(getString(R.string.stride_week_change_course));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        selectedPeriod = (CourseTablePeriodResp.Data) arguments.getSerializable("select_course_period");
        selectedItem = CourseTable.TableData.TableCell.fromJson(arguments.getString("json_string"));
        title = arguments.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onActivityCreated runs after this and may still set the period name as text on this
        // hidden view.
        titleDateView.setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.des)).setText(R.string.stride_week_course_hint);

        ImageButton btn = view.findViewById(R.id.title_right_img_btn);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCellClick(CourseTable.TableData.TableCell selected) {

        // Only json_string is returned, and the periods screen passes this intent unchanged to its
        // own caller.
        Intent intent = new Intent();
        intent.putExtra("json_string", selected.toJson());
        finishWithResult(intent);
    }

    /**
     * Left empty, so this screen's course query is the one sent in onActivityCreated.
     */
    @Override
    protected void loadInitialData() {
    }
}
