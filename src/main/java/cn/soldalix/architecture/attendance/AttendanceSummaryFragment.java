package cn.soldalix.architecture.attendance;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

import com.google.gson.JsonObject;

/**
 * The attendance summary of an attendance group from a start date: the attendance report table
 * (type 1325), as CommonTableFragment shows report tables.
 */
@FragmentName("AttendanceSummaryFragment")
public class AttendanceSummaryFragment extends CommonTableFragment {

    public static Intent newIntent(Context context, String startTime, String attendanceGroupId) {
        JsonObject params = new JsonObject();
        params.addProperty("startDate", startTime);
        params.addProperty("groupId", attendanceGroupId);
        return NormalActivity.createIntent(context, AttendanceSummaryFragment.class)
                .putExtra("message_type", "1325")
                .putExtra("text", params.toString())
                .putExtra("is_new", true);
    }
}
