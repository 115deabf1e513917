package cn.soldalix.architecture.attendance;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A teacher's appeal against the attendance record of a message: the record's parameters are the
 * message's json ("params", with its msgId, group and status added), filed as
 * AttendanceAppealFragment files appeals.
 */
@FragmentName("TeacherAppealFragment")
public class TeacherAppealFragment extends AttendanceAppealFragment {

    public static Intent newIntent(Context context, String groupId, String groupType, String groupName, String groupNumber,
                                   boolean manager, String title, String json) {
        return NormalActivity.createIntent(context, TeacherAppealFragment.class)
                .putExtra("params", json)
                .putExtra("title", title);
    }
}
